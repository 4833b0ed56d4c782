/*
 * When run, asks the Play services advertising ID client for the device's advertising ID, stores
 * it, and passes it to ServerApi as the device token.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class AdvertisingIdFetcher implements Runnable
{
    public interface AdvertisingIdCallback
    {
    }

    private Context appContext;
    private AdvertisingIdCallback callback;

    @Deprecated
    public AdvertisingIdFetcher(Application application)
    {
        this.appContext = application;
        this.callback = null;
    }

    @Override
    public final void run()
    {
        String advertisingId = null;
        // The lookup blocks, so run belongs on a worker thread. On any failure the error is
        // printed and setDeviceToken still runs, with null if the lookup itself failed.
        try
        {
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient
                    .getAdvertisingIdInfo(this.appContext);
            advertisingId = advertisingIdInfo.getId();
            AdvertisingIdStore.setAdvertisingId(advertisingId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ServerApi.setDeviceToken(advertisingId);
    }
}
