package app.core;

import com.dradatro.android.common.sharing.SharingService$1;

import java.util.Hashtable;

/**
 * Adapts queue results for the plain share POST. Failures become -8, with status and body kept in
 * the exception message.
 */
final class FacebookShareCallback implements ResponseCallback {

    final RequestCallback listener;

    FacebookShareCallback(SharingService$1 sharingService_1) {
        listener = sharingService_1;
    }

    @Override
    public void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        listener.onSuccess(i, str);
    }

    @Override
    public void onFailure(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        listener.onError(-8, new Exception("status: " + i + ", response: " + str, exception), str);
    }

}
