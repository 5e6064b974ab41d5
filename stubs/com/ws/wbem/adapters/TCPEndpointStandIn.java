// Stands in for the CIM-XML and WS-Management protocol endpoints (the protocol adapters behind ProtocolServiceFactory),
// which are not rebuilt; written from this project's call sites. It speaks neither CIM-XML nor WS-Management: it only
// binds a TCP listener on the endpoint's address and port, accepting and closing connections, so the endpoints listen.
package com.ws.wbem.adapters;

import com.ws.wbem.TLSInfo;
import com.ws.wbem.jserver.ProtocolEndpoint;
import com.ws.wbem.jserver.WBEMServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/** One listener per started endpoint, keyed by the name it was started with; a null address means loopback. */
public class TCPEndpointStandIn implements ProtocolEndpoint {
	private final Map<String, ServerSocket> mListeners = new HashMap<String, ServerSocket>();
	private final Map<String, Thread> mAcceptors = new HashMap<String, Thread>();

	public void initialize(WBEMServer server, ProviderHandle handle) {}

	public synchronized void start(String ip, int port, String hostname, TLSInfo tlsInfo) throws WBEMException {
		try {
			final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName(ip));
			mListeners.put(hostname, socket);
			Thread t = new Thread(() -> {
				while (!socket.isClosed()) {
					try {
						socket.accept().close();
					} catch (IOException e) {
						// closed by stop, or a failed accept
					}
				}
			}, "endpoint " + hostname);
			t.setDaemon(true);
			mAcceptors.put(hostname, t);
			t.start();
			Logger.getLogger("com.ws.wbem.jserver").info("Endpoint " + hostname + " listening on " + socket.getLocalSocketAddress());
		} catch (IOException e) {
			throw new WBEMException(WBEMException.CIM_ERR_FAILED, "Cannot listen on " + ip + ":" + port + ": " + e);
		}
	}

	/** Returns once the port is free: the accept thread lets go of it as it ends. */
	public synchronized void stop(String reason) {
		ServerSocket socket = mListeners.remove(reason);
		try {
			if (socket != null) socket.close();
			Thread acceptor = mAcceptors.remove(reason);
			if (acceptor != null) acceptor.join();
		} catch (IOException e) {
			// already closed
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
