package app.core;

import java.io.IOException;

/**
 * Either onFailure or onResponse reports the result of one request.
 */
public interface ResponseCallback2 {
	public void onFailure(Request2 request, IOException e);
	public void onResponse(Response2 response) throws IOException;
}
