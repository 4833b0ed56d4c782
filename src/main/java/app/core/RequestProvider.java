/*
 * Hands out a transition listener only for the first resource of a load that did not come from the
 * memory cache; every other case gets an empty request. The transition is created once on first
 * need and then reused.
 */
package app.core;

import app.core.ViewTransition.Source;

public final class RequestProvider<R> implements ResultProvider<R> {
    private ResourceListener<R> cachedRequest;
    private final Source source;

    RequestProvider(Source source) {
        this.source = source;
    }

    @Override
    public final ResourceListener<R> build(boolean isFromMemoryCache, boolean isFirstResource) {
        if (isFromMemoryCache || !isFirstResource) {
            return EmptyRequests.build();
        }
        if (this.cachedRequest == null) {
            this.cachedRequest = new ViewTransition<>(this.source);
        }
        return this.cachedRequest;
    }
}
