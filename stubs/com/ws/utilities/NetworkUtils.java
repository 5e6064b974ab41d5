// Stands in for com.ws.utilities.NetworkUtils of the maker's utility library; written from this project's call sites.
package com.ws.utilities;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Network facts of this host. */
public final class NetworkUtils {
	private NetworkUtils() {}

	/** The addresses of the network interfaces that are up. */
	public static List<InetAddress> getActiveIPs() throws SocketException {
		List<InetAddress> result = new ArrayList<InetAddress>();
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (nif.isUp()) result.addAll(Collections.list(nif.getInetAddresses()));
		}
		return result;
	}
}
