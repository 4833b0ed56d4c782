/*
 * Reports the reply to a gold purchase call to a RequestCallback, passing failures through
 * unchanged.
 */
package app.core;

import at.dradatro.server.comm.resources.data.gold.PurchaseGoldResponse;

import java.util.Hashtable;

final class PurchaseGoldCallback implements ResponseCallback {

    final RequestCallback handler;

    PurchaseGoldCallback(RequestCallback requestCallback) {
        handler = requestCallback;
    }

    @Override
    public void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        // The body is not parsed, so the response object is built from the HTTP status alone.
        handler.onSuccess(i, new PurchaseGoldResponse(i));
    }

    @Override
    public void onFailure(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        handler.onError(i, exception, str);
    }

}
