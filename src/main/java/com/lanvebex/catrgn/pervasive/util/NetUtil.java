package com.lanvebex.catrgn.pervasive.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network helpers.
 */
public abstract class NetUtil {

	/**
	 * The address of a host given by name or by textual address; an empty or null name gives the
	 * loopback address.
	 */
	public static InetAddress getInetAddress(final String hostName) throws UnknownHostException {
		// A textual address is parsed without a lookup; any other name may wait on name
		// resolution.
		return hostName == null || hostName.isEmpty() ? InetAddress.getLoopbackAddress() : InetAddress.getByName(hostName);
	}
}
