/*
 * Gold screen fragment base. It reads source and trigger from the arguments in onCreate. Between
 * onStart and onStop it is registered on the default event bus, where a finished purchase
 * verification calls onGoldStatusChanged on the main thread.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dradatro.android.gold.events.GoldPurchaseVerificationDoneEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the gold screens' fragments: holds the screen the gold screen was opened from (source)
 * and what opened it (trigger), and is subscribed to the event bus while started.
 */
public class BaseGoldFragment extends Fragment {
    protected String source;
    protected String trigger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, source and trigger stay null.
        if (arguments != null) {
            source = arguments.getString("source");
            trigger = arguments.getString("trigger");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering in onStop balances the register in onStart, so a restart never registers
        // twice, which the event bus rejects.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** A verified purchase changes what the gold screens show. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoldPurchaseVerificationDoneEvent event) {
        onGoldStatusChanged();
    }

    protected void onGoldStatusChanged() {
    }
}
