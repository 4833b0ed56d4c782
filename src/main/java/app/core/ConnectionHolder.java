package app.core;

public final class ConnectionHolder {

	/**
	 * A container for a Connection, reachable from within the package.
	 */
	Connection connection;

}
