package app.core;

/**
 * Subclasses override onEvent only when they react; otherwise it is ignored.
 */
public abstract class AbstractEventHandler
{
    /**
     * Does nothing by default; subclasses may override it.
     */
    public void onEvent()
    {

    }
}
