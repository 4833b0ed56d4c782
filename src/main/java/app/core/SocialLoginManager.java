package app.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SocialLoginManager extends Dialog {

    /**
     * Receives the outcome: the captured redirect URL on success, or false after a page error.
     */
    public interface LoginCallback {

        void onFinished(boolean success);

        void onUrlCaptured(String url);
    }

    final static FrameLayout.LayoutParams matchParent = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * Width and height in dp, multiplied by screen density in onCreate.
     */
    final static float[] portraitSize = new float[]{280, 420};
    final static float[] landscapeSize = new float[]{460, 260};

    /**
     * The views and the progress dialog are created in onCreate, so they stay null until the
     * dialog is first shown.
     */
    private ProgressDialog progressDialog;
    private final String url;
    private final LoginCallback listener;
    private Context context;
    private int messageResId;
    private int iconResId;
    private TextView titleView;
    private WebView webView;
    private LinearLayout container;

    /**
     * messageResId and iconResId must be valid resource ids, since onCreate resolves both.
     */
    public SocialLoginManager(Context context, String url, LoginCallback listener, int messageResId, int iconResId) {
        super(context);
        this.url = url;
        this.listener = listener;
        this.context = context;
        this.messageResId = messageResId;
        this.iconResId = iconResId;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density;
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(context.getString(messageResId));
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Requested before any content is added, because window features must be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawableLeft = getContext().getResources().getDrawable(iconResId);
        titleView = new TextView(getContext());
        titleView.setText("Twitter");
        titleView.setTextColor(0xffffffff);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setBackgroundColor(0xffbbd7e9);
        titleView.setPadding(6, 4, 4, 4);
        titleView.setCompoundDrawablePadding(6);
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(titleView);
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The byte argument only selects the package-visible constructor and carries no value.
        webView.setWebViewClient(new AuthWebViewClient((byte) 0));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(this.url);
        webView.setLayoutParams(matchParent);
        container.addView(webView);
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Width below height is treated as portrait; e.g. at density 2.0 the portrait box is
        // 280×2+0.5 → 560 by 420×2+0.5 → 840 pixels, the +0.5 rounding to nearest on the int cast.
        if (display.getWidth() < display.getHeight()) {
            density = portraitSize[0] * metrics.density;
            metrics = getContext().getResources().getDisplayMetrics();
            this.addContentView(this.container, new FrameLayout.LayoutParams((int) (density + 0.5f), (int) ((metrics.density * portraitSize[1]) + 0.5f)));
        } else {
            density = landscapeSize[0] * metrics.density;
            metrics = getContext().getResources().getDisplayMetrics();
            this.addContentView(this.container, new FrameLayout.LayoutParams((int) (density + 0.5f), (int) ((metrics.density * landscapeSize[1]) + 0.5f)));
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Stopping also closes the progress dialog so it does not outlive this one.
        this.progressDialog.dismiss();
        this.dismiss();
    }

    private final class AuthWebViewClient extends WebViewClient {

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.withTag("Twitter-WebView").debug("Redirecting URL " + url);
            // The callback redirect is never loaded; its URL goes to the listener and the dialog
            // closes.
            if (url.startsWith("twitterapp://connect")) {
                SocialLoginManager.this.listener.onUrlCaptured(url);
                if (SocialLoginManager.this.isShowing()) {
                    SocialLoginManager.this.dismiss();
                }
                return true;
            } else {
                return !url.startsWith("authorize") && !url.startsWith("https://api.twitter.com");
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.withTag("Twitter-WebView").debug("Page error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any page error ends the flow as a failure.
            SocialLoginManager.this.listener.onFinished(false);
            if (SocialLoginManager.this.isShowing()) {
                SocialLoginManager.this.dismiss();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.withTag("Twitter-WebView").debug("Loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            // The progress dialog is shown only while this dialog is on screen.
            if (SocialLoginManager.this.isShowing()) {
                SocialLoginManager.this.progressDialog.show();
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A non-empty page title replaces the default title text.
            String title = SocialLoginManager.this.webView.getTitle();
            if (title != null && title.length() > 0) {
                SocialLoginManager.this.titleView.setText(title);
            }
            if (SocialLoginManager.this.progressDialog == null) {
                return;
            }
            if (SocialLoginManager.this.progressDialog.isShowing()) {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached; that case is ignored.
                try {
                    SocialLoginManager.this.progressDialog.dismiss();
                } catch (IllegalArgumentException ignored) {

                }
            }
        }

        private AuthWebViewClient() {

        }

        AuthWebViewClient(byte b) {
            this();
        }
    }
}
