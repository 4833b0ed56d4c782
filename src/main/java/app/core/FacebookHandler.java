package app.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;

import com.dradatro.android.heartrate.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Login choice screen. The host activity must implement FacebookCallback, and buttons start hidden
 * until showButtons() reveals them.
 */
public final class FacebookHandler extends BaseDialogFragment implements ProgressCallback
{
    /**
     * Login callback implemented by the activity that holds this fragment.
     */
    private FacebookCallback listener;

    /**
     * whether the "try-app" button is displayed
     */
    private boolean allowTryApp;

    /**
     * whether buttons were animated in
     */
    private boolean buttonsAnimated = false;

    private Button tryAppButton;
    private Button googleButton;
    private Button facebookButton;
    private Button accountLoginButton;
    private Button docomoButton;
    private Button signUpButton;

    protected View splashBadge;

    /**
     * Creates an instance of this fragment.
     *
     * @param allowTryAppButton whether the "try-app" button should be displayed
     * @return the created fragment
     */
    public static FacebookHandler newInstance(boolean allowTryAppButton)
    {
        FacebookHandler fragment = new FacebookHandler();
        Bundle arguments = new Bundle();
        // Read back in onCreateView; a fragment built without this key shows the try-app button,
        // because the default there is true.
        arguments.putBoolean("allowTryApp", allowTryAppButton);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layout = R.layout.fragment_login_selection;

        View view = inflater.inflate(layout, container, false);

        // Kept so showSplash() can slide it in after the buttons are bound.
        splashBadge = view.findViewById(R.id.fragment_login_selection_splash_badge);

        // May be null when the layout has no docomoButton, so every later use checks it first.
        docomoButton =  (Button) view.findViewById(R.id.fragment_login_selection_docomo);
        googleButton =  (Button) view.findViewById(R.id.fragment_login_selection_google);
        facebookButton = (Button) view.findViewById(R.id.fragment_login_selection_facebook);
        accountLoginButton = (Button) view.findViewById(R.id.fragment_login_selection_dradatro);
        signUpButton = (Button) view.findViewById(R.id.fragment_login_selection_sign_up);
        tryAppButton = (Button) view.findViewById(R.id.fragment_login_selection_try_app);

        // only show Google button if the device has properly installed Google Play Services

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS)
        {
            // Once GONE here it stays hidden: showButtons() only prepares this button when the
            // same Play Services check succeeds.
            googleButton.setVisibility(View.GONE);
        }


        if (docomoButton!=null && !AppEnvironment.getInstance().configuration.isDocomoSupported(getActivity()))
            docomoButton.setVisibility(View.GONE);


        // Stored so showButtons() can skip preparing the try-app button when it is not allowed.
        allowTryApp = getArguments().getBoolean("allowTryApp", true);
        tryAppButton.setVisibility(allowTryApp ? View.VISIBLE : View.GONE);


        googleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is cleared in onDetach, so clicks that arrive after detaching do
                // nothing.
                if (listener != null)
                {
                    listener.onGoogleLoginClicked();
                    // The event is tracked only after the listener was notified, never for clicks
                    // while detached.
                    AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(getActivity(), "login_google");
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onFacebookLoginClicked();
                    AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(getActivity(), "login_facebook");

                }
            }
        });

        accountLoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onAccountLoginClicked();
                }
            }
        });


        if (docomoButton!=null)
        docomoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onDocomoLoginClicked();
                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onSignUpClicked();
                }
            }
        });


        tryAppButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onTryAppClicked();
                }
            }
        });

        return view;
    }

    /**
     * Prepares the buttons to either be visible or hidden, and animated in.
     *
     * @param button  the button view
     * @param animate whether show should be animated later
     */

    private static void prepareButton(Button button, boolean animate)
    {
        if (button == null || !animate)
        {
            button.setAlpha(1f);
            button.setScaleX(1f);
            button.setScaleY(1f);
            button.setVisibility(View.VISIBLE);
        }

        else
        {
            button.setAlpha(0f);
            button.setScaleX(0.9f);
            button.setScaleY(0.9f);
        }
    }

    /**
     * With animate, the badge starts raised by the drawable's intrinsic height and drops into
     * place from 300 ms to 700 ms. Without it, the final state is set at once.
     */
    private void showSplash(boolean animate)
    {
        if (animate)
        {
            Drawable badge = ContextCompat.getDrawable(getActivity(), R.drawable.splash_badge);
            splashBadge.setTranslationY(-badge.getIntrinsicHeight());

            splashBadge.animate()
                    .translationY(0f)
                    .setStartDelay(300)
                    .setDuration(400)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
        else
        {
            splashBadge.setTranslationY(0);
            splashBadge.setAlpha(1f);
            splashBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sent on every start, so returning to this screen reports it again.
        AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(getActivity(), "login");
    }

    /**
     * Makes the buttons visible and animates them in.
     */

    public void showButtons()
    {
        // Returns early when detached or finishing, because the checks below need a live activity.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        // Only the first call animates; later calls put the buttons straight into their final
        // state.
        boolean animate = !buttonsAnimated;
        buttonsAnimated = true;

        // only show the Google button if the device has properly installed Google Play Services
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS)
        {
            prepareButton(googleButton, animate);
        }


        if (docomoButton!=null && AppEnvironment.getInstance().configuration.isDocomoSupported(getActivity()))
        {
            prepareButton(docomoButton, animate);
        }

        prepareButton(facebookButton, animate);
        prepareButton(accountLoginButton, animate);
        prepareButton(signUpButton, animate);
        if (allowTryApp)
        {
            prepareButton(tryAppButton, animate);
        }

        showSplash(animate);

        if (animate)
        {
            // 700 ms matches the end of the badge animation (300 ms delay plus 400 ms). With both
            // optional buttons shown: docomoButton 700, Google 800, Facebook 1000, account and
            // sign-up 1100, try-app 1200.
            long delay = 700;


            if (docomoButton!=null && AppEnvironment.getInstance().configuration.isDocomoSupported(getActivity()))
            {
                animateButtonIn(docomoButton, delay);
                delay += 100;
            }

            // only show the Google button if the device has properly installed Google Play Services
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS)
            {
                animateButtonIn(googleButton, delay);
                delay += 100;
            }
            animateButtonIn(facebookButton, delay + 100);
            animateButtonIn(accountLoginButton, delay + 200);
            animateButtonIn(signUpButton, delay + 200);
            animateButtonIn(tryAppButton, delay + 300);
        }
    }

    /**
     * Animates a show button to be visible.
     *
     * @param button View the button which should be animated.
     * @param delay  Long indicating how much the button's animation should be delayed.
     */
    private static void animateButtonIn(Button button, long delay)
    {
        if (button == null)
        {
            return;
        }

        button.animate()
                .alpha(1f)
                .scaleX(1f).scaleY(1f)
                .translationY(0f)
                .setStartDelay(delay)
                .setDuration(250)
                .setInterpolator(new OvershootInterpolator()).start();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Fails fast at attach time, so a missing callback never turns into silently ignored
        // clicks.
        if (!(activity instanceof FacebookCallback))
        {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        listener = (FacebookCallback) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onProgress(float progress)
    {

    }

    @Override
    public void onFinish()
    {
    }

    /**
     * A callback for handling login events.
     */
    public interface FacebookCallback
    {
        /**
         * Called when the Facebook login button is clicked.
         */
        void onFacebookLoginClicked();


        /**
         * Called when the Docomo login button is clicked.
         */
        void onDocomoLoginClicked();

        /**
         * Called when the account login button is clicked.
         */
        void onAccountLoginClicked();

        /**
         * Called when the try-app button is clicked.
         */
        void onTryAppClicked();

        /**
         * Called when the sign-up button is clicked.
         */
        void onSignUpClicked();

        /**
         * Called when the Google login is clicked.
         */
        void onGoogleLoginClicked();
    }
}
