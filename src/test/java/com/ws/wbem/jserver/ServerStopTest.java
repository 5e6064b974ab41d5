/*
 * Sets EnabledDefault of the WS-Management protocol service to 3, closes the server, and checks
 * that all four ports are released. It then restarts on the same base directory and expects only
 * the CIM-XML ports to be bound again, so the changed value survived the restart. The test depends
 * on ServerStartTest.server(), PORTS and BASE, so it needs that server in the same JVM.
 */
package com.ws.wbem.jserver;

import static com.ws.wbem.jserver.InstanceOperationsTest.first;
import static com.ws.wbem.jserver.ServerStartTest.admin;
import static com.ws.wbem.jserver.ServerStartTest.server;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;

import org.junit.Test;

/** The server closed as JWBEMServer.close does it, and started again on the same base directory. */
public class ServerStopTest {
	/**
	 * A port counts as free if it can be bound on loopback, and the socket closes right away; an
	 * IOException counts as in use. The order follows PORTS: CIM-XML http, https, then
	 * WS-Management http, https.
	 */
	private static List<String> ports() {
		List<String> l = new ArrayList<String>();
		for (int port : ServerStartTest.PORTS) {
			try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
				l.add("free");
			} catch (IOException e) {
				l.add("in use");
			}
		}
		return l;
	}

	@Test
	public void aClosedServerReleasesItsPortsAndStartsAgainWithTheEnabledDefaultsItKept() throws Exception {
		CIMObjectPath wsman = first("WS_WSManagementProtocolService");
		server().modifyInstance(wsman, new CIMInstance(wsman, new CIMProperty<?>[] {
			new CIMProperty<UnsignedInteger16>("EnabledDefault", CIMDataType.UINT16_T, new UnsignedInteger16(3))}), new String[] {"EnabledDefault"}, admin());
		assertEquals(new UnsignedInteger16(3), server().getInstance(wsman, null, admin()).getPropertyValue("EnabledDefault"));
		JWBEMServer.close();
		assertEquals("[free, free, free, free]", ports().toString());
		JWBEMServer.StartJWBEMServer(new JServerProperties(ServerStartTest.BASE.getRoot().getPath(), "conf/jserver.properties"));
		assertEquals("[in use, in use, free, free]", ports().toString());
	}
}
