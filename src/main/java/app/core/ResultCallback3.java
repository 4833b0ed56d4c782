/*
 * respond is final and hands every result and its flag to onResult. Subclasses decide there what,
 * if anything, to pass on to consumer.
 */
package app.core;

/**
 * A call that takes the results of one producer and answers another call, its consumer, with what
 * onResult makes of them.
 */
public abstract class ResultCallback3<I, O> implements Call<I> {
    protected final Call<O> consumer;

    public ResultCallback3(Call<O> consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void respond(I result, boolean ok) {
        onResult(result, ok);
    }

    protected abstract void onResult(I result, boolean ok);
}
