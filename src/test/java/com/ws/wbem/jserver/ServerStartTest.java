/*
 * Starts one WBEM server for the whole test JVM and checks what it serves. The server runs on a
 * temporary base directory, with its four endpoints moved to free loopback ports. The tests check
 * that each endpoint accepts a connection, that the interop namespace holds the expected server,
 * protocol service, namespace and product instances, and that indications reach only an adapter
 * that exists for their handler's protocol. server() is the single lazy, synchronized entry point,
 * so ServerStopTest reuses the same server, BASE and PORTS. admin() supplies the credentials for
 * every operation.
 */
package com.ws.wbem.jserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ws.wbem.client.adapter.common.WBEMServerAuthentication;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerStartTest {
	/**
	 * Created by hand in server() rather than used as a JUnit rule, so the folder outlives any one
	 * test class; a shutdown hook queues its deletion.
	 */
	static final TemporaryFolder BASE = new TemporaryFolder();
	/** cim-xml http, https, ws-management http, https */
	static final int[] PORTS = new int[4];
	private static WBEMServer mServer;

	/**
	 * The one server of the test JVM, started as JWBEMServer.main starts it: shipped settings on a temporary
	 * base directory, endpoints moved to free loopback ports through tcppe.properties.
	 */
	static synchronized WBEMServer server() throws Exception {
		if (mServer == null) {
			BASE.create();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				// deleted after all shutdown hooks: the server's own still writes to its base directory as it closes
				try (Stream<Path> paths = Files.walk(BASE.getRoot().toPath())) {
					// Files.walk lists each directory before its contents, and deleteOnExit
					// deletes in reverse order of registration, so children go before their
					// parents.
					paths.forEach(path -> path.toFile().deleteOnExit());
				} catch (IOException e) {
					// left behind
				}
			}));
			File base = BASE.getRoot();
			// The shipped trace settings are read relative to the working directory, so the tests
			// must run from the project root.
			String tcppe = "", trace = new String(Files.readAllBytes(Paths.get("conf/jservertrace.properties")));
			String[] keys = {"cim-xml.http", "cim-xml.https", "ws-management.http", "ws-management.https"};
			for (int i = 0; i < keys.length; i++) {
				// Port 0 makes the system pick a free port; the socket closes at the end of the
				// try, so the server can bind that port afterwards.
				try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
					PORTS[i] = s.getLocalPort();
				}
				// Builds one line per endpoint, e.g. "cim-xml.http.portnumber=54321"; PORTS keeps
				// the same order as keys.
				tcppe += keys[i] + ".portnumber=" + PORTS[i] + "\n";
			}
			Files.write(new File(base, "tcppe.properties").toPath(), tcppe.getBytes());
			// The trace directory line is appended after the shipped text, so Properties loading
			// keeps it over any earlier value for the same key.
			Files.write(new File(base, "jservertrace.properties").toPath(), (trace + "com.ws.jserver.trace.directory=" + base + "\n").getBytes());
			JServerProperties properties = new JServerProperties(base.getPath(), "conf/jserver.properties");
			new JServerTraceProperties("jservertrace.properties");
			mServer = JWBEMServer.StartJWBEMServer(properties);
		}
		return mServer;
	}

	/**
	 * Builds a new subject on each call, with user and password both "jserveradmin", connecting
	 * from 127.0.0.1.
	 */
	static WBEMServerAuthentication admin() {
		Subject subject = new Subject();
		subject.getPrincipals().add(new UserPrincipal("jserveradmin"));
		subject.getPrivateCredentials().add(new PasswordCredential("jserveradmin"));
		return new WBEMServerAuthentication(subject, "127.0.0.1");
	}

	/**
	 * A path that names only the interop namespace and the class; host and keys are left null.
	 */
	static CIMObjectPath interop(String className) {
		return new CIMObjectPath(null, null, null, "interop", className, null);
	}

	/**
	 * Sorting makes the comparison independent of enumeration order; for example,
	 * CIM_ProtocolService yields both protocol service classes.
	 */
	private static List<String> classesOf(String className) throws Exception {
		List<String> names = new ArrayList<String>();
		for (CloseableIterator<CIMInstance> it = server().enumerateInstances(interop(className), true, null, admin()); it.hasNext();) {
			names.add(it.next().getClassName());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void startsWithListeningEndpointsAndServesTheInteropInstances() throws Exception {
		server();
		for (int port : PORTS) {
			// A refused connection throws and fails the test, so this proves that each of the four
			// ports listens.
			new Socket(InetAddress.getLoopbackAddress(), port).close();
		}
		assertEquals(Arrays.asList("WS_WBEMServer"), classesOf("WS_WBEMServer"));
		assertEquals(Arrays.asList("WS_CIMXMLProtocolService", "WS_WSManagementProtocolService"), classesOf("CIM_ProtocolService"));
		assertEquals(Arrays.asList("WS_Namespace"), classesOf("WS_Namespace"));
		assertEquals(Arrays.asList("WS_ProductSoftwareComponent"), classesOf("WS_ProductSoftwareComponent"));
		// the repository is kept where the settings put it: {0}/repository
		assertTrue(new File(BASE.getRoot(), "repository/repository.ser").isFile());
	}

	/**
	 * A listener destination with only Protocol and Destination set; the Protocol value decides
	 * which indication adapter, if any, gets the indication.
	 */
	private static CIMInstance handler(int protocol, String destination) {
		return new CIMInstance(interop("CIM_ListenerDestinationCIMXML"), new CIMProperty<?>[] {
			new CIMProperty<UnsignedInteger16>("Protocol", CIMDataType.UINT16_T, new UnsignedInteger16(protocol), false),
			new CIMProperty<String>("Destination", CIMDataType.STRING_T, destination, false)});
	}

	@Test
	public void indicationsReachTheAdapterOfTheirHandlersProtocol() throws Exception {
		final List<String> lines = new ArrayList<String>();
		// Collects the raw messages (not formatted with parameters) of records that reach the
		// jserver logger, including those from its child loggers.
		Handler capture = new Handler() {
			public void publish(LogRecord record) {
				lines.add(record.getMessage());
			}
			public void flush() {}
			public void close() {}
		};
		Logger.getLogger("com.ws.wbem.jserver").addHandler(capture);
		try {
			// protocol 3 (SM CLP) has no adapter: skipped, and the CIM-XML handler after it still gets the indication
			server().deliverEvent(new CIMInstance(interop("CIM_AlertIndication"), new CIMProperty<?>[0]),
				new CIMInstance[] {handler(3, "clp://127.0.0.1/a"), handler(2, "http://127.0.0.1/b")});
			// an adapter reaches them until its instance is deleted
			CIMObjectPath wsman = server().createInstance(InstanceOperationsTest.adapter("IH:WS-Management", 4, "com.ws.wbem.adapters.CIMXMLIndicationHandlerStandIn"), admin());
			server().deliverEvent(new CIMInstance(interop("CIM_AlertIndication"), new CIMProperty<?>[0]), new CIMInstance[] {handler(4, "http://127.0.0.1/c")});
			server().deleteInstance(wsman, admin());
			server().deliverEvent(new CIMInstance(interop("CIM_AlertIndication"), new CIMProperty<?>[0]), new CIMInstance[] {handler(4, "http://127.0.0.1/d")});
		} finally {
			// Removed in finally so later tests do not keep adding to this list.
			Logger.getLogger("com.ws.wbem.jserver").removeHandler(capture);
		}
		assertTrue(lines.toString(), lines.contains("CIM-XML indication CIM_AlertIndication delivered to http://127.0.0.1/b"));
		assertTrue(lines.toString(), lines.contains("CIM-XML indication CIM_AlertIndication delivered to http://127.0.0.1/c"));
		assertTrue(lines.toString(), lines.stream().noneMatch(l -> l.contains("clp://") || l.contains("127.0.0.1/d")));
	}
}
