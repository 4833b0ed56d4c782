/*
 * Serializes database work: execute is synchronized on the manager, so operations passed to one
 * manager run one at a time, while separate managers do not block each other.
 */
package com.dradatro.android.common.contentProvider;

/**
 * Runs database operations one at a time.
 */
public abstract class BaseContentProviderManager {

    protected synchronized void execute(ContentProviderManagerOperation<?> operation) {
        operation.execute();
    }

    /**
     * One database operation; it leaves its answer with setResult.
     */
    public abstract static class ContentProviderManagerOperation<T> {
        private T result;

        public abstract void execute();

        /**
         * result stays null until the operation calls setResult inside execute; callers read
         * getResult after execute returns.
         */
        protected void setResult(T result) {
            this.result = result;
        }

        public T getResult() {
            return result;
        }
    }
}
