package app.core;

import com.dradatro.android.content.rna.ChooseRnaActivity;

import rx.functions.Action1;

/**
 * A subscription's error handler (rx Action1) that hands any received error to the activity's own
 * error handler.
 */
public final class RnaErrorHandler implements Action1 {

    private final ChooseRnaActivity activity;

    public RnaErrorHandler(final ChooseRnaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(final Object param) {
        // The parameter must be a Throwable; any other type fails the cast.
        ChooseRnaActivity.handleError(this.activity, (Throwable) param);
    }
}
