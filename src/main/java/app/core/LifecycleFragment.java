/*
 * Support Fragment that forwards start, stop and destroy to a LifecycleHelper and reports start
 * and stop to New Relic's ApplicationStateMonitor. On attach it finds the lifecycle fragment of
 * its activity's fragment manager and joins that fragment's children if it is a different one,
 * leaving again on detach. On low memory it clears the image service's memory cache and bitmap
 * pool through its session.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.util.HashSet;

@Instrumented
public final class LifecycleFragment extends Fragment implements TraceFieldInterface {
    RequestManager session;
    final LifecycleHelper lifecycle;
    final LifecycleListener listener = new NoOpListener((byte) 0);
    /**
     * Fragments that attached with this one as their parent, kept in step by onAttach and
     * onDetach.
     */
    private final HashSet<LifecycleFragment> childFragments = new HashSet<>();
    private LifecycleFragment parentFragment;
    /**
     * The trace New Relic's instrumentation hands every @Instrumented fragment.
     */
    public Trace _nr_trace;

    private final class NoOpListener implements LifecycleListener {
        private NoOpListener() {
        }

        NoOpListener(byte b) {
            this();
        }
    }

    @SuppressLint({"ValidFragment"})
    private LifecycleFragment(LifecycleHelper lifecycle) {
        this.lifecycle = lifecycle;
    }

    public LifecycleFragment() {
        this(new LifecycleHelper());
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        this._nr_trace = trace;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentFragment = FragmentManagerHelper.get().getLifecycleFragment(getActivity().getSupportFragmentManager());
        // The looked-up fragment can be this one, and then it is not added as its own child.
        if (this.parentFragment != this) {
            this.parentFragment.childFragments.add(this);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clearing the link after removal means a second onDetach has nothing to undo.
        if (this.parentFragment != null) {
            this.parentFragment.childFragments.remove(this);
            this.parentFragment = null;
        }
    }

    @Override
    public final void onStart() {
        // The monitor is told before super.onStart, as it is before super.onStop below.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
        this.lifecycle.onStart();
    }

    @Override
    public final void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
        this.lifecycle.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.lifecycle.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // The session is assigned from outside this class; while it is null, nothing is cleared.
        if (this.session != null) {
            Glide imageService = this.session.imageService;
            MemoryGuard.checkMainThread();
            imageService.memoryCache.clearMemory();
            imageService.bitmapPool.clearMemory();
        }
    }
}
