package app.core;

import com.dradatro.android.content.rna.ChooseRnaActivity;

/**
 * Consumer that hands any received error to the activity's own error handler.
 */
public final class RnaErrorHandler implements Consumer {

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
