package com.tencent.isux.psplay.core;

/**
 * A saved Photoshop host, as one row of the connection list holds it.
 */
public final class PsServer {

	/** The name shown instead of the address when it is not empty; may be null. */
	public String name = null;

	/** IP address of the host. */
	public String address = null;

	public String password = null;

	/** Time of the last successful connection, "yyyy/MM/dd h:mm a"; null when never connected. */
	public String lastConnectedTime = null;
}
