/*
 * Drives a Twitter OAuth login and posts tweets through twitter4j. init must run first: it builds
 * the client with the consumer credentials and restores a saved token. A LoginThread fetches a
 * request token, and a LoginHandler on the main thread opens the authorization dialog. Its
 * authorizationCallback trades the redirect's verifier for an access token on a background thread,
 * saves it and reports through a new LoginHandler to loginCallback. activity and the message
 * fields must be set before a login, because the dialogs use them.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The Twitter account of the app: the OAuth login (a request token fetched on a LoginThread, the
 * authorization page in a SocialLoginManager dialog, the access token fetched for the verifier the
 * page redirects with and kept in TwitterPrefs) and the tweets the sharing service posts.
 */
public final class SocialLoginHelper {
    /**
     * Passed as the OAuth callback when the request token is fetched, so the authorization page
     * redirects to this address with the verifier in its query.
     */
    static final String CALLBACK_URL = "twitterapp://connect";
    /**
     * Message codes between the login threads and LoginHandler: AUTHORIZE carries the
     * authorization URL, and the other two end the login.
     */
    private static final int MESSAGE_AUTHORIZE = 0;
    private static final int MESSAGE_FAILED = 1;
    private static final int MESSAGE_LOGGED_IN = 2;

    public AccessToken accessToken;
    public TwitterPrefs tokenStore;
    public ProgressDialog progressDialog;
    public SocialLoginManager authDialog;
    public Activity activity;
    public int iconResId;
    public int loadingMessageResId;
    public int initializingMessageResId;
    public String finalizingMessage;
    /** Results of a login; the default one does nothing with them. */
    public SocialLoginManager.LoginCallback loginCallback;
    /**
     * Set in the constructor, so a helper whose caller sets no callback still has one to report
     * to.
     */
    public final SocialLoginManager.LoginCallback defaultLoginCallback = new SocialLoginManager.LoginCallback() {
        @Override
        public void onFinished(boolean success) {
        }

        @Override
        public void onUrlCaptured(String url) {
        }
    };
    Twitter twitter;
    RequestToken requestToken;
    private Context context;

    public SocialLoginHelper() {
        loginCallback = defaultLoginCallback;
    }

    public void init(Context context, String consumerKey, String consumerSecret) {
        this.context = context;
        this.tokenStore = new TwitterPrefs(context);
        this.twitter = new TwitterFactory().getInstance();
        this.twitter.setOAuthConsumer(consumerKey, consumerSecret);
        // A null restored token leaves the client without user credentials.
        this.accessToken = tokenStore.loadAccessToken();
        updateSession();
    }

    /** Hands the stored access token (if any) to the Twitter client. */
    public void updateSession() {
        if (accessToken != null) {
            twitter.setOAuthAccessToken(accessToken);
        }
    }

    /** Tweets message; returns the tweet's address. */
    public String postTweet(String message) throws TwitterException {
        return postUrl(twitter.updateStatus(message));
    }

    /** Tweets message with the image at imageUrl (a content or file URI); returns the tweet's address. */
    public String postTweetWithImage(String imageUrl, String message) throws Exception {
        StatusUpdate update = new StatusUpdate(message);
        // try-with-resources closes the image stream after the upload, also when it fails; a URI
        // that can't be opened throws before anything is posted.
        try (InputStream image = context.getContentResolver().openInputStream(Uri.parse(imageUrl))) {
            update.setMedia("image.png", image);
            return postUrl(twitter.updateStatus(update));
        }
    }

    private static String postUrl(Status status) {
        // The address is the site's root, then the poster's screen name, then /status/ and the
        // numeric status id.
        return "https://twitter.com/" + status.getUser().getScreenName() + "/status/" + status.getId();
    }

    /** The authorization page's end: the verifier it redirects with buys the access token. */
    final SocialLoginManager.LoginCallback authorizationCallback = new SocialLoginManager.LoginCallback() {
        @Override
        public void onFinished(boolean success) {
            loginCallback.onFinished(success);
        }

        @Override
        public void onUrlCaptured(String url) {
            // Read from the redirect's query; without it the login ends as failed and no token is
            // requested.
            final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
            if (verifier == null) {
                loginCallback.onFinished(false);
                return;
            }
            // The progress dialog is created on the calling thread, which has to be the main
            // thread; LoginHandler dismisses it when the result arrives.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(finalizingMessage);
            progressDialog.show();
            final LoginHandler handler = new LoginHandler(SocialLoginHelper.this);
            // The token exchange is network I/O, so it runs on a plain thread and reports through
            // the handler, which runs on the main looper.
            new Thread() {
                @Override
                public void run() {
                    try {
                        AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
                        // commit writes synchronously, which happens here on the background thread
                        // rather than the UI thread.
                        tokenStore.editor.putString("auth_key", token.getToken())
                                .putString("auth_secret_key", token.getTokenSecret())
                                .putString("user_name", token.getScreenName()).commit();
                        accessToken = token;
                        // The handler then calls updateSession, which installs this token on the
                        // client.
                        handler.sendEmptyMessage(MESSAGE_LOGGED_IN);
                    } catch (TwitterException e) {
                        Logger.withTag("Twitter").debug("Access token failed: " + e.getMessage());
                        handler.sendEmptyMessage(MESSAGE_FAILED);
                    }
                }
            }.start();
        }
    };

    /** Fetches a request token and hands its authorization address to the handler. */
    public static final class LoginThread extends Thread {
        private final SocialLoginHelper helper;
        private final Handler handler;

        public LoginThread(SocialLoginHelper helper, Handler handler) {
            this.helper = helper;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // Drops the current user token, so the request token is fetched with the consumer
                // credentials only.
                helper.twitter.setOAuthAccessToken(null);
                helper.requestToken = helper.twitter.getOAuthRequestToken(CALLBACK_URL);
                handler.sendMessage(handler.obtainMessage(MESSAGE_AUTHORIZE, helper.requestToken.getAuthorizationURL()));
            } catch (TwitterException e) {
                Logger.withTag("Twitter").debug("Request token failed: " + e.getMessage());
                handler.sendEmptyMessage(MESSAGE_FAILED);
            }
        }
    }

    /** On the main thread: shows the authorization page, or reports the login's outcome. */
    public static final class LoginHandler extends Handler {
        private final SocialLoginHelper helper;

        public LoginHandler(SocialLoginHelper helper) {
            // Bound to the main looper, so handleMessage can touch dialogs whichever thread sends.
            super(Looper.getMainLooper());
            this.helper = helper;
        }

        @Override
        public void handleMessage(Message message) {
            // Every message ends the current wait, so any progress dialog is dismissed first.
            if (helper.progressDialog != null) {
                helper.progressDialog.dismiss();
            }
            if (message.what == MESSAGE_AUTHORIZE) {
                helper.authDialog = new SocialLoginManager(helper.activity, (String) message.obj,
                        helper.authorizationCallback, helper.loadingMessageResId, helper.iconResId);
                helper.authDialog.show();
            } else {
                // Reached on success and on failure. On failure the accessToken field still holds
                // any earlier token, and updateSession puts it back on the client that LoginThread
                // cleared. The callback gets true only for MESSAGE_LOGGED_IN.
                helper.updateSession();
                helper.loginCallback.onFinished(message.what == MESSAGE_LOGGED_IN);
            }
        }
    }
}
