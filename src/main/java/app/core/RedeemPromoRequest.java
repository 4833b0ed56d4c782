/*
 * Converter for redeeming a promo code: the request carries the code plus device details read when
 * it is built, and the reply is parsed into RedeemPromoCodeResponse.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeRequest;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import java.util.Locale;

public final class RedeemPromoRequest implements Converter
{
    final String code;
    final Context context;
    
    public RedeemPromoRequest(final String code, final Activity activity) {
        this.code = code;
        // The activity is kept as a Context only to read the screen resolution in createRequest.
        this.context = (Context)activity;
    }
    
    @Override
    public final Object createRequest() {
        final RedeemPromoCodeRequest redeemPromoCodeRequest = new RedeemPromoCodeRequest();
        redeemPromoCodeRequest.setCode(this.code);
        // Only the language code is sent, for example en for an en_US default locale.
        redeemPromoCodeRequest.setLanguage(Locale.getDefault().getLanguage());
        redeemPromoCodeRequest.setUdid(ServerApi.getDeviceToken());
        redeemPromoCodeRequest.setScreenSize(DeviceInfo.getScreenResolution(this.context));
        return redeemPromoCodeRequest;
    }
    
    @Override
    public final Object parse(final String s) {
        return WebserviceHelper.parseJson(s, RedeemPromoCodeResponse.class);
    }
}
