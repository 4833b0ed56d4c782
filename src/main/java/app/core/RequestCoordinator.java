/*
 * Answers are given per LoadRequest, and onRequestSucceeded reports which request finished.
 */
package app.core;

/**
 * Decides for the requests it holds which one may set its image or report completion.
 */
public interface RequestCoordinator {
    boolean canSetImage(LoadRequest request);

    boolean canNotifyCompleted(LoadRequest request);

    boolean isAnyResourceSet();

    void onRequestSucceeded(LoadRequest request);
}
