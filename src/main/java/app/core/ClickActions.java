package app.core;

/**
 * The kinds of actions a click on a native ad leads to.
 */
public final class ClickActions {

    public enum ActionType {
        OPEN_LINK
    }
}
