package app.core;

import java.io.IOException;
import java.net.Proxy;

public interface ProxyAuthenticator {

	/**
	 * Both methods return the request to retry with, built from the response given.
	 */
	Request2 authenticateProxy(Proxy proxy, Response2 response) throws IOException;

	Request2 authenticateRequest(Proxy proxy, Response2 response) throws IOException;

}
