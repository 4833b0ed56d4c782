/*
 * Every field starts false or null, so a new status has nothing pending, failed or posted; the
 * flags are kept separately for each provider.
 */
package app.core;

import java.io.Serializable;

/**
 * Where one sharing stands per provider; a retry carries it so that providers already posted are
 * not posted again.
 */
public final class SharingStatus implements Serializable {
    public boolean facebookPending;
    public boolean twitterPending;
    public boolean facebookFailed;
    public boolean twitterFailed;
    public boolean notCompleted;
    public boolean networkError;
    public String facebookPostUrl;
    public String twitterPostUrl;
}
