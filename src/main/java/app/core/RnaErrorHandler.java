package app.core;

import com.dradatro.android.content.rna.ChooseRnaActivity;

import rx.functions.Action1;

/**
 * Error handler (an Action1 for a subscription's errors) that hands any received error to the activity's own error handler.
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
