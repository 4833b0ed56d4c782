/*
 * Places a React root view in a plain FrameLayout. Starting it waits until the shared ContentHost
 * reports the bundle ready, either when the view is created or through a local broadcast. While
 * resumed, the fragment gives ContentHost its activity and callbacks, and it forwards resume and
 * pause to the shared React instance manager.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.dradatro.android.content.react.props.PropsKeys;
import com.dradatro.android.content.rna.RnaUpdateService;

/**
 * Shows one content screen (arguments screenName and navigationArgs) of the React content. Until
 * the bundle is ready it waits for the update's STATE_CHANGED broadcast, and shows its error
 * message when the update fails. Its activity handles the hardware back button for React.
 */
public class ReactHostFragment extends Fragment {

    private FrameLayout container;
    private ReactRootView reactRootView;

    /**
     * A success broadcast counts only if ContentHost also reports the bundle ready. An error
     * replaces the container's content with the message only while no React view has been shown.
     */
    private final BroadcastReceiver bundleStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object state = intent.getSerializableExtra("state");
            if (state == RnaUpdateService.BundleState.Success && ContentHost.getInstance().isBundleReady()) {
                showContent();
            } else if (state == RnaUpdateService.BundleState.Error && reactRootView == null) {
                TextView message = new TextView(context);
                message.setText(intent.getStringExtra("errorMessage"));
                container.removeAllViews();
                container.addView(message);
            }
        }
    };

    /**
     * The whole arguments bundle built here is later passed as the React application's initial
     * properties in showContent, so its keys are what the React side reads.
     */
    public static ReactHostFragment newInstance(String screenName, Bundle navigationArgs) {
        Bundle arguments = new Bundle();
        arguments.putString(PropsKeys.SCREEN_NAME, screenName);
        arguments.putBundle(PropsKeys.NAVIGATION_ARGUMENTS, navigationArgs);
        ReactHostFragment fragment = new ReactHostFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // A new container is made each time the view is created, and both showContent and the
        // receiver fill this one.
        container = new FrameLayout(getActivity());
        if (ContentHost.getInstance().isBundleReady()) {
            showContent();
        } else {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bundleStateReceiver,
                    new IntentFilter("com.dradatro.android.content.bundle.STATE_CHANGED"));
        }
        return container;
    }

    private void showContent() {
        // Keeps a second root view from being started when a success broadcast arrives after the
        // content is already shown.
        if (reactRootView != null) {
            return;
        }
        reactRootView = new ReactRootView(getActivity());
        reactRootView.startReactApplication(ContentHost.getInstance().getReactInstanceManager(), ContentHost.MODULE_NAME,
                getArguments());
        container.removeAllViews();
        container.addView(reactRootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentHost host = ContentHost.getInstance();
        // Set on every resume and cleared in onPause, so ContentHost holds this activity only
        // while the fragment is resumed.
        host.activity = getActivity();
        if (getActivity() instanceof ContentHost.Callbacks) {
            host.callbacks = new ContentHost.CallbacksReference((ContentHost.Callbacks) getActivity());
        }
        if (host.reactInstanceManager != null) {
            // The cast throws ClassCastException if the host activity does not implement
            // DefaultHardwareBackBtnHandler.
            host.reactInstanceManager.onResume(getActivity(), (DefaultHardwareBackBtnHandler) getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ContentHost host = ContentHost.getInstance();
        if (host.reactInstanceManager != null) {
            host.reactInstanceManager.onPause();
        }
        host.activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here keeps a late broadcast from reaching the container of a destroyed
        // view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bundleStateReceiver);
        // Clearing the reference lets a recreated view start React again through showContent.
        reactRootView = null;
    }
}
