/*
 * Declares two hooks that each take a proxy and a response and return a request, possibly throwing
 * IOException.
 */
package app.core;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.Proxy;

public interface ProxyAuthenticator {

	Request authenticateProxy(Proxy proxy, Response response) throws IOException;

	Request authenticateRequest(Proxy proxy, Response response) throws IOException;

}
