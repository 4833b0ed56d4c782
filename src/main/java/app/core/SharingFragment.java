/*
 * Runs the share screen: the user writes a message, turns Facebook and Twitter posting on or off,
 * may pick an emotion, and picks a share app. onCreateView reads SharingInfo and SharingOptions
 * from saved state or arguments and restores the switches from AppSession. It then keeps
 * options.facebookEnabled and options.twitterEnabled in step with the switches through the two
 * checked listeners and the login callbacks. Picking an app builds an ACTION_SEND intent and parks
 * it in pendingIntent. The EventBus handlers, registered only between onStart and onStop, fill in
 * the post text and launch it, or hide the spinners on error. shareInBackground instead hands the
 * share to SharingService and finishes the activity.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostResponse;

import com.dradatro.android.heartrate.R;
import com.facebook.FacebookAuthorizationException;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.dradatro.android.common.facebook.FacebookApp;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.common.view.ShareAppsLayout;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.FacebookMeResponse;

import java.net.SocketException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NewApi")
public class SharingFragment extends BaseDialogFragment {
    /**
     * The only input filter set on messageInput; the switch listeners also call its
     * updateCharacterCount, because the length limits depend on which switches are on.
     */
    public final MessageFilter messageFilter = new MessageFilter();
    public SwitchCompat twitterSwitch;
    public SwitchCompat facebookSwitch;
    /**
     * Set in onAttach from the activity or, failing that, the parent fragment, and cleared in
     * onDetach; while it is non-null, tapping a share app builds no intent.
     */
    SharingHost host;
    /**
     * Filled in onCreateView from the "sharingInfo" key of the saved state or arguments;
     * applyMessage writes the message and emotion into its parameters before the service is
     * started.
     */
    SharingInfo sharingInfo;
    /**
     * Serializable options shared with SharingService and saved in onSaveInstanceState;
     * onCreateView and most listeners dereference it without a null check.
     */
    SharingOptions options;
    EditText messageInput;
    TextView predefinedMessage;
    View loadingContainer;
    private View rootView;
    private View messageContainer;
    /**
     * Each is set in shareInBackground only when a share id exists and that network is enabled,
     * alongside the tracking event.
     */
    private boolean facebookShared, twitterShared;
    /** Set once the share has been handed to the sharing service, so that it isn't started twice. */
    public boolean sharing;
    private TextView remainingCharsView;
    private View imageDivider;
    private SocialLoginHelper loginHelper;
    /**
     * Read from the arguments; when true the onboarding layout task is skipped and onViewCreated
     * may focus the message field.
     */
    private boolean hideBubbleOnboarding;
    /**
     * Post data from the last SocialPostLoadedEvent that had a pending intent; it is forwarded to
     * the service by shareInBackground and cleared by MessageFilter on every edit, so edited text
     * never travels with an older post.
     */
    private CombinedSocialMediaPostResponse combinedResponse;
    private ImageView awesomeIcon;
    private ImageView goodIcon;
    private ImageView sosoIcon;
    private ImageView sluggishIcon;
    private ImageView injuredIcon;
    private View emotionOptionsContainer;
    private TextView facebookAccountName;
    private TextView twitterAccountName;
    /**
     * True while the predefined message is still loading; it is saved in the state bundle so the
     * spinner comes back after recreation.
     */
    private boolean showProgress;
    private ShareAppsLayout appsContainer;
    private ProgressBar predefinedMessageLoading;
    /**
     * Installed on loginHelper in onAttach and swapped back to the helper default in onDetach, so
     * a login that ends after detach does not reach this fragment.
     */
    private final SocialLoginManager.LoginCallback loginCallback = new SocialLoginManager.LoginCallback() {
        @Override
        public final void onFinished(boolean success) {
            if (success) {
                updateTwitterAccountName();
                return;
            }
            // Unchecking fires twitterCheckedListener as well, which also clears twitterEnabled
            // and recounts the characters.
            twitterSwitch.setChecked(false);
            options.twitterEnabled = false;
            // Rebuilds the options menu, whose items may depend on the enabled networks.
            getActivity().supportInvalidateOptionsMenu();
            updateTwitterAccountName();
        }

        @Override
        public final void onUrlCaptured(String url) {
        }
    };
    /**
     * The share intent waiting for the post text; SocialPostLoadedEvent starts and clears it, and
     * while it is set a SharingResultEvent restarts the sharing service.
     */
    Intent pendingIntent;
    /**
     * Used for the plain Facebook login started by the switch. When the fragment has no activity
     * the result is only stored in AppSession, which onCreateView reads back.
     */
    final FacebookLoginListener loginListener = new FacebookLoginListener() {
        @Override
        public final void onLoginSucceeded(String accessToken, long expires) {
            if (getActivity() == null) {
                // AppSession.instance is created on demand here and at every other use, so it is
                // never read while null.
                if (AppSession.instance == null) {
                    AppSession.instance = new AppState();
                }

                AppSession.instance.facebookChecked.set(true);
            } else {
                // setChecked(true) also runs facebookCheckedListener, which sees the now valid
                // session and does not authorize again.
                facebookSwitch.setChecked(true);
                options.facebookEnabled = true;
                updateFacebookAccountName();
            }

            // Posted on every success, whether or not the fragment is attached.
            EventBus.getDefault().post(new HighPriorityItem());
        }

        @Override
        public final void onLoginFailed(final boolean isCanceled, Exception ex) {
            if (getActivity() == null) {
                if (AppSession.instance == null) {
                    AppSession.instance = new AppState();
                }

                AppSession.instance.facebookChecked.set(false);
                return;
            }

            facebookSwitch.setChecked(false);
            options.facebookEnabled = false;
            updateFacebookAccountName();
            getActivity().supportInvalidateOptionsMenu();

            // With login type 2 a relogin dialog is offered in place of a plain retry; it is
            // queued on the UI thread and shown only if the fragment is still added when it runs.
            if (UserSession.getInstance().loginType.get().equals(2)) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (SharingFragment.this.isAdded() && SharingFragment.this.getActivity() != null) {
                                UserSession.getInstance().prepareRelogin();
                                DialogHelper.showFacebookLoginDialog(
                                        getActivity(),
                                        getString(R.string.facebook_relogin_message),
                                        R.string.facebook_login_expired,
                                        loginListener);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.tag("SharingFragment").error(e.getMessage(), e);
                }

                return;
            }

            // A failure the user did not cancel retries authorization when no valid session
            // exists; a cancel just leaves the switch off.
            if (!isCanceled) {
                if (!FacebookHelper.getInstance(getActivity()).hasValidSession(getActivity())) {
                    FacebookHelper.getInstance(getActivity()).authorize(getActivity(), loginListener);
                }
            }
        }
    };
    /**
     * Used for the publish-permission flow; unlike loginListener, a success goes straight on to
     * shareInBackground, which finishes the activity.
     */
    public final FacebookLoginListener reloginListener = new FacebookLoginListener() {
        @Override
        public final void onLoginSucceeded(String accessToken, long expires) {
            if (getActivity() == null) {
                if (AppSession.instance == null) {
                    AppSession.instance = new AppState();
                }

                AppSession.instance.facebookChecked.set(true);
                return;
            }

            updateFacebookAccountName();
            shareInBackground();
        }

        @Override
        public final void onLoginFailed(final boolean isCanceled, Exception ex) {
            if (getActivity() == null) {
                if (AppSession.instance == null) {
                    AppSession.instance = new AppState();
                }

                AppSession.instance.facebookChecked.set(false);
                return;
            }

            facebookSwitch.setChecked(false);
            options.facebookEnabled = false;
            updateFacebookAccountName();
            getActivity().supportInvalidateOptionsMenu();

            // Unlike loginListener, the relogin dialog here is offered only when there is also no
            // valid session.
            if (UserSession.getInstance().loginType.get().equals(2) && !FacebookHelper.getInstance(getActivity()).hasValidSession(getActivity())) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (SharingFragment.this.isAdded() && SharingFragment.this.getActivity() != null) {
                                UserSession.getInstance().prepareRelogin();
                                DialogHelper.showFacebookLoginDialog(
                                        getActivity(),
                                        getString(R.string.facebook_relogin_message),
                                        R.string.facebook_login_expired,
                                        loginListener);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.tag("SharingFragment").error(e.getMessage(), e);
                }

                return;
            }

            if (!isCanceled) {
                // Publish permission is requested only when the read permissions are already held.
                // A FacebookAuthorizationException whose message contains "ask for a basic_info"
                // forces a full authorize instead.
                boolean requestPublishPermission = FacebookHelper.getInstance(getActivity()).hasPermissions(FacebookApp.READ_PERMISSIONS);
                if (ex instanceof FacebookAuthorizationException
                        && ex.getMessage() != null
                        && ex.getMessage().contains("ask for a basic_info")) {
                    requestPublishPermission = false;
                }

                if (requestPublishPermission) {
                    // The request reports back to this same listener, so a grant ends in
                    // shareInBackground and a further failure comes back through this method.
                    FacebookHelper.getInstance(getActivity()).requestExtendedPermission(getActivity(), "publish_actions", false, reloginListener);
                } else {
                    FacebookHelper.getInstance(getActivity()).authorize(getActivity(), loginListener);
                }
            }
        }
    };
    /**
     * Keeps options.twitterEnabled in step with the Twitter switch and starts a Twitter login when
     * no access token is stored; the login result reaches loginCallback.
     */
    private final CompoundButton.OnCheckedChangeListener twitterCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // In screenshot mode the switches are set for display only, and no login or option
            // change happens.
            if (AppEnvironment.getInstance().configuration.isScreenshotMode()) {
                return;
            }

            if (twitterSwitch.isChecked()) {
                options.twitterEnabled = true;

                SocialLoginHelper helper = loginHelper;
                // The token is reloaded from the store on each toggle, so a token saved since the
                // last check is picked up.
                helper.accessToken = helper.tokenStore.loadAccessToken();
                helper.updateSession();

                // not logged in yet: show a progress dialog and start the login
                if (helper.accessToken == null) {
                    SocialLoginHelper loginHelper = SharingFragment.this.loginHelper;
                    Activity activity = getActivity();
                    loginHelper.progressDialog = new ProgressDialog(activity);
                    loginHelper.progressDialog.requestWindowFeature(1);
                    SocialLoginHelper.LoginHandler handler = new SocialLoginHelper.LoginHandler(loginHelper);
                    loginHelper.activity = activity;
                    // The dialog that gets shown is the one built with the initializing message;
                    // onStop dismisses it if it is still up.
                    loginHelper.progressDialog = new ProgressDialog(activity);
                    loginHelper.progressDialog.setMessage(activity.getString(loginHelper.initializingMessageResId));
                    Dialog dialog = loginHelper.progressDialog;
                    // Showing a dialog on a finishing activity can fail, so it is skipped then;
                    // the login thread starts either way.
                    if (dialog != null && !activity.isFinishing()) {
                        dialog.show();
                    }
                    new SocialLoginHelper.LoginThread(loginHelper, handler).start();
                }
            } else {
                options.twitterEnabled = false;
            }

            // Toggling a network changes which character limit applies, so the count for the
            // current text is recomputed.
            messageFilter.updateCharacterCount(messageInput.getText().length());
            updateTwitterAccountName();
        }
    };
    /**
     * Keeps options.facebookEnabled in step with the Facebook switch, shows the emotion row while
     * Facebook is on (if options allow it), and authorizes when no valid session exists.
     */
    private final CompoundButton.OnCheckedChangeListener facebookCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (AppEnvironment.getInstance().configuration.isScreenshotMode()) {
                return;
            }

            if (facebookSwitch.isChecked()) {
                options.facebookEnabled = true;

                // The emotion row is tied to the Facebook switch: it is shown only while Facebook
                // is checked and options.showEmotions is set.
                if (options.showEmotions) {
                    emotionOptionsContainer.setVisibility(View.VISIBLE);
                }

                if (!FacebookHelper.getInstance(getActivity()).hasValidSession(getActivity())) {
                    FacebookHelper.getInstance(getActivity()).authorize(getActivity(), loginListener);
                }
            } else {
                options.facebookEnabled = false;
                emotionOptionsContainer.setVisibility(View.GONE);
            }

            messageFilter.updateCharacterCount(messageInput.getText().length());
            updateFacebookAccountName();
        }
    };

    /**
     * The arguments are expected to carry "sharingInfo" and "sharingOptions", and may carry
     * "hideBubbleOnboarding".
     */
    public static SharingFragment newInstance(Bundle args) {
        SharingFragment sharingFragment = new SharingFragment();
        sharingFragment.setArguments(args);
        return sharingFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The helper comes from a factory keyed by the activity; this fragment's callback replaces
        // the helper's current one until onDetach.
        loginHelper = SocialLoginFactory.getInstance(activity);
        SocialLoginHelper helper = loginHelper;
        SocialLoginManager.LoginCallback callback = loginCallback;
        if (callback != null) {
            helper.loginCallback = callback;
        } else {
            helper.loginCallback = helper.defaultLoginCallback;
        }

        // An activity host wins over a parent-fragment host; if neither implements SharingHost,
        // host stays null and each share-app tap builds its own intent.
        if (activity instanceof SharingHost) {
            this.host = (SharingHost) activity;
        } else if (getParentFragment() instanceof SharingHost) {
            this.host = (SharingHost) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SocialLoginHelper helper = loginHelper;
        helper.loginCallback = helper.defaultLoginCallback;
        this.host = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AsyncLauncher.launch(17196647425L, getActivity());
        // The keyboard starts hidden; onViewCreated shows it explicitly only when focusMessage is
        // set and onboarding is hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The handlers are sticky subscriptions, so an event posted while the fragment was stopped
        // is delivered right after this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both login dialogs belong to the activity window and are dismissed here so they are not
        // left showing after the screen stops.
        SocialLoginHelper helper = loginHelper;
        if (helper.progressDialog != null) {
            helper.progressDialog.dismiss();
        }
        if (helper.authDialog != null) {
            helper.authDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The switch states are saved to AppSession on every pause, and onCreateView uses them to
        // restore the switches the next time the screen opens.
        if (AppSession.instance == null) {
            AppSession.instance = new AppState();
        }

        AppState appPreferences = AppSession.instance;
        appPreferences.twitterChecked.set(twitterSwitch.isChecked());
        appPreferences.facebookChecked.set(facebookSwitch.isChecked());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sharing, container, false);

        imageDivider = rootView.findViewById(R.id.fragment_sharing_image_divider);
        appsContainer = (ShareAppsLayout) rootView.findViewById(R.id.fragment_sharing_apps_container);

        predefinedMessage = (TextView) rootView.findViewById(R.id.fragment_sharing_predefined_message);
        predefinedMessageLoading = (ProgressBar) rootView.findViewById(R.id.fragment_sharing_predefined_message_loading);

        messageInput = (EditText) rootView.findViewById(R.id.fragment_sharing_user_message);
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (getActivity() instanceof SharingActivity) {
                    ((SharingActivity) getActivity()).sharingController.onMessageClicked();
                }
            }
        });

        messageContainer = rootView.findViewById(R.id.fragment_sharing_user_message_container);

        twitterSwitch = (SwitchCompat) rootView.findViewById(R.id.fragment_sharing_switch_twitter);
        facebookSwitch = (SwitchCompat) rootView.findViewById(R.id.fragment_sharing_switch_facebook);
        loadingContainer = rootView.findViewById(R.id.fragment_sharing_loading_container);
        emotionOptionsContainer = rootView.findViewById(R.id.fragment_sharing_emotion_options_container);
        remainingCharsView = (TextView) rootView.findViewById(R.id.fragment_sharing_remaining_characters);
        facebookAccountName = (TextView) rootView.findViewById(R.id.fragment_sharing_facebook_account_name);
        twitterAccountName = (TextView) rootView.findViewById(R.id.fragment_sharing_twitter_account_name);

        facebookSwitch.setOnCheckedChangeListener(facebookCheckedListener);
        twitterSwitch.setOnCheckedChangeListener(twitterCheckedListener);

        if (AppEnvironment.getInstance().configuration.isScreenshotMode()) {
            messageInput.setCursorVisible(false);
        }

        awesomeIcon = (ImageView) rootView.findViewById(R.id.fragment_sharing_emotion_awesome);
        goodIcon = (ImageView) rootView.findViewById(R.id.fragment_sharing_emotion_good);
        sosoIcon = (ImageView) rootView.findViewById(R.id.fragment_sharing_emotion_soso);
        sluggishIcon = (ImageView) rootView.findViewById(R.id.fragment_sharing_emotion_sluggish);
        injuredIcon = (ImageView) rootView.findViewById(R.id.fragment_sharing_emotion_injured);
        awesomeIcon.setOnClickListener(emotionClickListener);
        goodIcon.setOnClickListener(emotionClickListener);
        sosoIcon.setOnClickListener(emotionClickListener);
        sluggishIcon.setOnClickListener(emotionClickListener);
        injuredIcon.setOnClickListener(emotionClickListener);

        // Saved state takes precedence over arguments. One of the two must carry "sharingOptions",
        // since options is used below without a check.
        if (savedInstanceState != null && savedInstanceState.containsKey("sharingOptions")) {
            sharingInfo = (SharingInfo) savedInstanceState.getSerializable("sharingInfo");
            options = (SharingOptions) savedInstanceState.getSerializable("sharingOptions");
        } else if (getArguments() != null && getArguments().containsKey("sharingOptions")) {
            sharingInfo = (SharingInfo) getArguments().getSerializable("sharingInfo");
            options = (SharingOptions) getArguments().getSerializable("sharingOptions");
        }

        if (getArguments() != null) {
            // When the key is absent, the bubble onboarding is shown.
            hideBubbleOnboarding = getArguments().getBoolean("hideBubbleOnboarding", false);
        }

        if (options.showPredefinedMessage) {
            predefinedMessage.setVisibility(View.VISIBLE);
            predefinedMessage.setText(options.predefinedMessageText);
        } else {
            predefinedMessage.setVisibility(View.GONE);
        }

        if (options.showUserMessage) {
            messageContainer.setVisibility(View.VISIBLE);

            messageInput.setEnabled(options.userMessageEnabled);
            messageInput.setText(options.userMessageText);
            // Puts the cursor after the preset text.
            messageInput.setSelection(messageInput.getText().length());
        } else {
            messageContainer.setVisibility(View.GONE);
        }

        if (options.showEmotions) {
            emotionOptionsContainer.setVisibility(View.VISIBLE);
        } else {
            emotionOptionsContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(options.userMessageHint)) {
            messageInput.setHint(options.userMessageHint);
        }


        // The MIME type decides whether the layout lists image or text share apps; the click
        // listener receives the chosen ShareTarget as the view tag.
        appsContainer.setup(options.imageSharing ? "image/png" : "text/plain", new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final ShareTarget resolveInfo = (ShareTarget) v.getTag();

                if (SharingFragment.this.host != null) {
                    SharingHost sharingHost = SharingFragment.this.host;
                } else {
                    // Without a network the tap only shows a toast; no intent, tracking or service
                    // call follows.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                    if (!isConnected) {
                        Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    } else {
                        // Copies the typed message and emotion into sharingInfo before it is
                        // tracked and sent to the service.
                        applyMessage();
                        ContextWrapper context = getActivity();

                        // Provisional text, such as "Nice run" + CRLF + the predefined line;
                        // SocialPostLoadedEvent replaces EXTRA_TEXT before the intent is started.
                        String message = SharingFragment.this.messageInput.getText().toString()
                                + "\r\n"
                                + SharingFragment.this.predefinedMessage.getText().toString();

                        SharingInfo sharingInfo = SharingFragment.this.sharingInfo;
                        SharingOptions sharingOptions = SharingFragment.this.options;

                        String packageName = resolveInfo.packageName;
                        String network = null;

                        // Maps well-known packages to a short network label for tracking; any
                        // other package is reported by its own name, e.g. "com.whatsapp" gives
                        // "whatsapp".
                        if (packageName != null) {

                            if (packageName.equals("com.facebook.katana")) {
                                network = "facebook";
                            } else if (packageName.equals("com.whatsapp")) {
                                network = "whatsapp";
                            } else if (packageName.equals("com.twitter.android")) {
                                network = "twitter";
                            } else if (packageName.equals("com.google.android.apps.plus")) {
                                network = "gplus";
                            } else if (packageName.equals("com.google.android.gm") || packageName.equals("com.google.android.exchange")) {
                                network = "mail";
                            } else if (packageName.equals("com.android.mms")) {
                                network = "sms";
                            } else {
                                network = packageName;
                            }
                        }

                        if (sharingInfo != null && sharingInfo.shareId != null) {
                            AppEnvironment.getInstance().configuration.getTrackingReporter().trackEvent(
                                    context,
                                    "social_sharing",
                                    network,
                                    "share_explicit." + sharingInfo.shareId,
                                    null);
                        }

                        // Each explicit pick stores the target's usage count plus 10, so a count
                        // of 3 is saved as 13 under "ShareAppUsage." followed by the package name.
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putInt("ShareAppUsage." + resolveInfo.packageName, resolveInfo.usageCount.intValue() + 10)
                                .commit();

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage(packageName);

                        // Falls back to the app name when sharingInfo or its subject is missing or
                        // empty.
                        String subject = sharingInfo != null && !TextUtils.isEmpty(sharingInfo.subject) ? sharingInfo.subject : AppEnvironment.getInstance().configuration.getAppname(context);

                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                        if (sharingOptions.imageSharing) {
                            Uri imageUri = Uri.parse(sharingOptions.imageUrl);

                            // Except for WhatsApp packages, the current time is appended as an
                            // updatedAt query parameter, so each share passes a different image
                            // URI.
                            if (!packageName.contains("whatsapp")) {
                                long currentTimeMillis = System.currentTimeMillis();
                                imageUri = imageUri.buildUpon()
                                        .appendQueryParameter("updatedAt", String.valueOf(currentTimeMillis))
                                        .build();
                            }

                            shareIntent.setType("image/png");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            // Read access is granted both through the intent flag and directly to
                            // the target package, so the receiving app can open the image URI.
                            shareIntent.setFlags(shareIntent.getFlags() | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            shareIntent.setType("text/plain");
                        }

                        // Needed because the intent may be started from a context outside the
                        // current task.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        AsyncLauncher.launch(1027L, context);
                        // The overlay stays until a SocialPostLoadedEvent or SharingErrorEvent
                        // hides it.
                        loadingContainer.setVisibility(View.VISIBLE);

                        // The intent is not started here; it waits until the post text arrives.
                        SharingFragment.this.pendingIntent = shareIntent;

                        // Non-manual shares start the service now; manual ones rely on a later
                        // event to bring the post data.
                        if (!SharingFragment.this.sharingInfo.manualShare) {
                            SharingFragment.this.startSharingService();
                        }
                    }
                }

                // The controller is notified whether or not a host handled the tap.
                if (getActivity() instanceof SharingActivity) {
                    ((SharingActivity) getActivity()).sharingController.onShareClicked();
                }
            }
        });

        final boolean imageSharing = options.showImageDivider;
        // INVISIBLE keeps the divider's space in the layout when it is hidden.
        imageDivider.setVisibility(imageSharing ? View.VISIBLE : View.INVISIBLE);

        // Hidden here unconditionally; the manual facebookCheckedListener call below shows it
        // again when Facebook ends up checked and emotions are allowed.
        emotionOptionsContainer.setVisibility(View.GONE);
        updateEmotionIcons();

        if (AppSession.instance == null) {
            AppSession.instance = new AppState();
        }

        AppState appPreferences = AppSession.instance;

        // A stored Facebook choice is restored only when a valid session exists, so restoring does
        // not trigger authorize.
        if (appPreferences.facebookChecked.get() && FacebookHelper.getInstance(getActivity()).hasValidSession(getActivity())) {
            facebookSwitch.setChecked(true);
        }

        // setChecked fires the listener only on a change, so it is called directly to sync options
        // and the emotion row for an unchanged switch too.
        facebookCheckedListener.onCheckedChanged(facebookSwitch, facebookSwitch.isChecked());

        // A stored Twitter choice is restored only if a token is on disk; setChecked(true) then
        // runs the listener, which finds the token and skips login.
        if (appPreferences.twitterChecked.get()) {
            SocialLoginHelper helper = loginHelper;
            helper.accessToken = helper.tokenStore.loadAccessToken();
            helper.updateSession();
            if (helper.accessToken != null) {
                twitterSwitch.setChecked(true);
            }
        }

        // Both switches are forced on for screenshots; the listeners return early in this mode, so
        // options are synced just below instead.
        if (AppEnvironment.getInstance().configuration.isScreenshotMode()) {
            facebookSwitch.setChecked(true);
            twitterSwitch.setChecked(true);
        }

        options.facebookEnabled = facebookSwitch.isChecked();
        options.twitterEnabled = twitterSwitch.isChecked();

        updateFacebookAccountName();
        updateTwitterAccountName();

        // The filter is set after the preset text was inserted, so that text is not length-checked
        // here.
        messageInput.setFilters(new InputFilter[]{messageFilter});
        getActivity().supportInvalidateOptionsMenu();

        if (!hideBubbleOnboarding) {
            // Runs once after the first layout, when the switches have positions on screen, then
            // removes itself; the pre-16 method name is used on older releases.
            facebookSwitch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    // The cast requires the hosting activity to be a BaseSharingActivity.
                    BaseSharingActivity activity = (BaseSharingActivity) getActivity();
                    SharingTask[] shareTasks = new SharingTask[]{
                            new ShareImageTask(getActivity().getWindow(), facebookSwitch, getActivity(), facebookSwitch, twitterSwitch)
                    };

                    AsyncLauncherTask asyncTask = new AsyncLauncherTask(1025L, shareTasks, activity);
                    AsyncTaskInstrumentation.execute(asyncTask, new Void[0]);

                    if (facebookSwitch.getViewTreeObserver().isAlive()) {
                        if (Build.VERSION.SDK_INT < 16) {
                            facebookSwitch.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            facebookSwitch.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }

        // After recreation the saved flag decides the spinner; on a fresh start it shows when no
        // predefined text is set yet, until a SocialPostLoadedEvent or SharingErrorEvent hides it.
        if (savedInstanceState != null && savedInstanceState.containsKey("showProgress")) {
            showProgress = savedInstanceState.getBoolean("showProgress");

            if (showProgress) {
                showProgress = true;
                if (predefinedMessageLoading != null) {
                    predefinedMessageLoading.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (TextUtils.isEmpty(options.predefinedMessageText)) {
                showProgress = true;
                if (predefinedMessageLoading != null) {
                    predefinedMessageLoading.setVisibility(View.VISIBLE);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Focus and the soft keyboard are applied only when onboarding is hidden.
        if (options.focusMessage) {
            if (hideBubbleOnboarding) {
                messageInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * An empty message removes the "message" parameter; emotion 0 adds nothing, so a
     * subjectiveFeelingId put by an earlier call stays in the map.
     */
    public final void applyMessage() {
        String message = messageInput.getText().toString();

        if (TextUtils.isEmpty(message)) {
            sharingInfo.parameters.remove("message");
        } else {
            sharingInfo.parameters.put("message", message);
        }

        if (options.emotionId != 0) {
            sharingInfo.parameters.put("subjectiveFeelingId", options.emotionId);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SharingErrorEvent event) {
        // Hides both the predefined-message spinner and the share overlay after any sharing error.
        showProgress = false;

        if (predefinedMessageLoading != null) {
            predefinedMessageLoading.setVisibility(View.GONE);
        }

        loadingContainer.setVisibility(View.INVISIBLE);

        if (event.exception instanceof SocketException) {
            SocketException socketException = (SocketException) event.exception;

            // Only a SocketException whose message is "no connection", in any letter case, gets
            // the no-network toast.
            if (socketException.getMessage().equalsIgnoreCase("no connection")) {
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SocialPostLoadedEvent event) {
        // This event serves two cases: with a pending intent it completes an app share, otherwise
        // it supplies the predefined message text.
        showProgress = false;

        if (predefinedMessageLoading != null) {
            predefinedMessageLoading.setVisibility(View.GONE);
        }

        if (pendingIntent != null) {
            combinedResponse = event.response;
            loadingContainer.setVisibility(View.INVISIBLE);

            // The text comes from the gplus entry of the combined response, whatever app was
            // picked.
            SocialMediaPostResponse response = event.response.getGplus();
            String message = messageInput.getText().toString();

            // With typed text "Hi", the result is "Hi", a blank line, the formatted post message,
            // then " " and a blank line and the URL when one is present.
            if (TextUtils.isEmpty(message)) {
                message = "";
            } else {
                message += "\r\n\r\n";
            }

            if (!TextUtils.isEmpty(response.getUrl())) {
                message += MessageFormatter.format(response.getMessage(), sharingInfo.locale) + " \r\n\r\n" + response.getUrl();
            } else {
                message += MessageFormatter.format(response.getMessage(), sharingInfo.locale);
            }

            pendingIntent.putExtra("com.google.android.apps.plus.CONTENT_URL", response.getUrl());
            pendingIntent.putExtra(Intent.EXTRA_TEXT, message);

            startActivity(pendingIntent);
            // Cleared so that later events update the predefined text instead of starting the
            // share again.
            pendingIntent = null;

            return;
        }

        if (options != null && options.showPredefinedMessage) {
            options.predefinedMessageText = event.text;
            predefinedMessage.setText(event.text);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SharingResultEvent event) {
        // Removed so the sticky event is not delivered again when the fragment next registers in
        // onStart.
        EventBus.getDefault().removeStickyEvent(event);

        if (event.listener != null) {
            event.listener.onResult(sharingInfo);
        }

        // A share still waiting on its intent restarts the service for non-manual shares.
        if (pendingIntent != null && !sharingInfo.manualShare) {
            startSharingService();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The "sharingOptions", "sharingInfo" and "showProgress" keys match what onCreateView
        // reads back.
        if (options != null) {
            outState.putSerializable("sharingOptions", options);
        }

        if (sharingInfo != null) {
            outState.putSerializable("sharingInfo", sharingInfo);
        }

        if (combinedResponse != null) {
            outState.putSerializable("sharingResponse", combinedResponse);
        }

        outState.putBoolean("showProgress", showProgress);
    }

    /**
     * The name is fetched asynchronously and shown as "first last"; on error, or when Facebook is
     * off, the label is hidden.
     */
    private void updateFacebookAccountName() {
        if (options.facebookEnabled) {
            FacebookHelper.getInstance(getActivity()).requestMe(new FacebookApp.MeResponseListener() {
                @Override
                public final void onSuccess(FacebookMeResponse response) {
                    facebookAccountName.setVisibility(View.VISIBLE);
                    facebookAccountName.setText(String.format("%s %s", response.getFirstName(), response.getLastName()));
                }

                @Override
                public final void onError(int error) {
                    facebookAccountName.setVisibility(View.GONE);
                }
            });

            return;
        }

        facebookAccountName.setVisibility(View.GONE);
    }

    private void updateTwitterAccountName() {
        if (options.twitterEnabled) {
            SocialLoginHelper helper = loginHelper;
            helper.accessToken = helper.tokenStore.loadAccessToken();
            helper.updateSession();
            if (helper.accessToken != null) {
                twitterAccountName.setVisibility(View.VISIBLE);
                twitterAccountName.setText("@" + loginHelper.tokenStore.preferences.getString("user_name", ""));
                return;
            }
        }

        twitterAccountName.setVisibility(View.GONE);
    }

    /**
     * Sends the share data and options with task 0; shareInBackground sends the same data with
     * task 2 plus any post response.
     */
    final void startSharingService() {
        Intent service = new Intent(getActivity(), SharingService.class);
        service.putExtra("intent_extra_sharing_data", sharingInfo);
        service.putExtra("intent_extra_sharing_options", options);
        service.putExtra("intent_extra_task", 0);
        getActivity().startService(service);
    }

    /**
     * Sends the share to the service with task 2 and finishes the activity, so nothing in this
     * fragment may be used after it returns. Tracking and the shared flags apply only when a share
     * id exists.
     */
    public final void shareInBackground() {
        sharing = true;
        if (sharingInfo.shareId != null) {
            if (options.facebookEnabled) {
                AppEnvironment.getInstance().configuration.getTrackingReporter().trackEvent(
                        getActivity(),
                        "social_sharing",
                        "facebook",
                        "share." + sharingInfo.shareId,
                        null);

                facebookShared = true;
            }

            if (options.twitterEnabled) {
                twitterShared = true;
                AppEnvironment.getInstance().configuration.getTrackingReporter().trackEvent(
                        getActivity(),
                        "social_sharing",
                        "twitter",
                        "share." + sharingInfo.shareId,
                        null);
            }
        }

        Intent service = new Intent(getActivity(), SharingService.class);
        service.putExtra("intent_extra_sharing_options", options);
        service.putExtra("intent_extra_sharing_data", sharingInfo);
        service.putExtra("intent_extra_task", 2);

        if (combinedResponse != null) {
            service.putExtra("intent_extra_combined_social_media_response", combinedResponse);
        }

        Toast.makeText(getActivity(), R.string.sharing_started_in_background, Toast.LENGTH_SHORT).show();
        getActivity().startService(service);
        getActivity().finish();
    }

    /**
     * Maps each icon to an emotion id: awesome 1, good 5, soso 2, sluggish 3, injured 4. Tapping
     * the selected icon again resets the id to 0.
     */
    private final View.OnClickListener emotionClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            int emotionId = 0;

            int id = v.getId();
            if (id == R.id.fragment_sharing_emotion_awesome) {
                emotionId = 1;
            } else if (id == R.id.fragment_sharing_emotion_good) {
                emotionId = 5;
            } else if (id == R.id.fragment_sharing_emotion_soso) {
                emotionId = 2;
            } else if (id == R.id.fragment_sharing_emotion_sluggish) {
                emotionId = 3;
            } else if (id == R.id.fragment_sharing_emotion_injured) {
                emotionId = 4;
            }

            if (emotionId == options.emotionId) {
                // reset
                options.emotionId = 0;
            } else {
                options.emotionId = emotionId;
            }

            updateEmotionIcons();
        }
    };

    /**
     * Only the icon matching options.emotionId gets its _multi drawable; with id 0 all icons show
     * their plain version.
     */
    private void updateEmotionIcons() {
        awesomeIcon.setImageResource(options.emotionId == 1 ? R.drawable.ic_feeling_1_multi : R.drawable.ic_feeling_1);
        goodIcon.setImageResource(options.emotionId == 5 ? R.drawable.ic_feeling_5_multi : R.drawable.ic_feeling_5);
        sosoIcon.setImageResource(options.emotionId == 2 ? R.drawable.ic_feeling_2_multi : R.drawable.ic_feeling_2);
        sluggishIcon.setImageResource(options.emotionId == 3 ? R.drawable.ic_feeling_3_multi : R.drawable.ic_feeling_3);
        injuredIcon.setImageResource(options.emotionId == 4 ? R.drawable.ic_feeling_4_multi : R.drawable.ic_feeling_4);
    }

    /**
     * Has no methods; it is only used in onAttach to find the host.
     */
    public interface SharingHost {
    }

    /**
     * Limits the message to 117 characters while Twitter is checked and the share is
     * Twitter-limited, and updates the remaining-character label after each edit.
     */
    public final class MessageFilter implements InputFilter {
        public boolean tooLong;

        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Computes the length after the edit. Example: a 110-character text gains 10
            // characters, so lengthChange is 10 and length is 120, which is over 117, so the edit
            // is refused and the label shows 7 remaining.
            int originalLength = dest.length();
            int lengthChange = (end - start) - (dend - dstart);
            int length = originalLength + lengthChange;

            // Any edit clears the post response, so shareInBackground does not send one built from
            // older text.
            combinedResponse = null;

            if (twitterSwitch.isChecked() && sharingInfo.twitterLimited) {
                if (length > 117) {
                    updateCharacterCount(originalLength);

                    if (lengthChange > 0) { // Only reject the input when it increases the length
                        return "";
                    } else {
                        return null;
                    }
                }
            }

            updateCharacterCount(length);
            return null;
        }

        /**
         * Facebook allows 10000 characters and Twitter 117. The count shows only within 10 of a
         * limit, shows "0" at the limit, and shows the too-long text past it. Because the Twitter
         * check runs second, its text replaces the Facebook one when both apply. tooLong is reset
         * on each call.
         */
        public final void updateCharacterCount(int length) {
            try {
                tooLong = false;

                boolean showChars = false;
                if (facebookSwitch.isChecked() && sharingInfo.facebookLimited) {
                    showChars = true;
                    int remainingCharacters = 10000 - length;

                    if (length == 10000) {
                        remainingCharsView.setText(getString(R.string.n_characters_remaining, "0"));
                    } else if (length > 10000) {
                        remainingCharsView.setText(R.string.user_message_too_long);
                        tooLong = true;
                    } else if (remainingCharacters <= 10) {
                        remainingCharsView.setText(getString(R.string.n_characters_remaining, String.valueOf(remainingCharacters)));
                    } else {
                        remainingCharsView.setText("");
                    }
                } else {
                    remainingCharsView.setText("");
                }

                if (twitterSwitch.isChecked() && sharingInfo.twitterLimited) {
                    int remainingCharacters = 117 - length;

                    if (length == 117) {
                        remainingCharsView.setText(getString(R.string.n_characters_remaining, "0"));
                    } else if (length > 117) {
                        remainingCharsView.setText(R.string.user_message_too_long);
                        tooLong = true;
                    } else if (remainingCharacters <= 10) {
                        remainingCharsView.setText(getString(R.string.n_characters_remaining, String.valueOf(remainingCharacters)));
                    } else {
                        remainingCharsView.setText("");
                    }
                } else if (!showChars) {
                    remainingCharsView.setText("");
                }

                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
