/*
 * Declares callbacks for a failed request and for a received response.
 */
package app.core;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public interface ResponseCallback2 {
	public void onFailure(Request request, IOException e);
	public void onResponse(Response response) throws IOException;
}
