package app.core;

/**
 * Callback that receives a single SharingInfo result.
 */
public interface ResultListener
{
    /**
     * Called with the sharing info result.
     * @param sharingInfo the result.
     */
    void onResult(SharingInfo sharingInfo);
}
