/*
 * Parses the reply to a promo code redemption and decides whether it counts as success. A parsed
 * response whose status code is listed in ServerApi.promoErrorCodes is reported as an error, even
 * though the HTTP call succeeded.
 */
package app.core;

import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import java.util.Hashtable;

final class RedeemPromoCallback implements ResponseCallback {


    final Converter converter;
    final RequestCallback handler;

    RedeemPromoCallback(RedeemPromoRequest redeemPromoRequest, RequestCallback requestCallback) {
        converter = redeemPromoRequest;
        handler = requestCallback;
    }

    @Override
    public void onSuccess(final int i, String str, Hashtable<String, String> hashtable) {
        boolean error = false;
        RedeemPromoCodeResponse redeemPromoCodeResponse = (RedeemPromoCodeResponse) converter.parse(str);
        // An empty or unparseable body reaches this method as an HTTP success but is reported as
        // error -9.
        if (redeemPromoCodeResponse == null) {
            handler.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
        } else {
            Integer statusCode = redeemPromoCodeResponse.getStatusCode();
            if (statusCode != null) {
                // For example, a status code of 2 matches the list {1, 2, 3}, so the handler gets
                // onError(2, null, null) and no onSuccess. A code of 0, or a null code, goes to
                // onSuccess with the parsed response.
                for (Integer code : ServerApi.promoErrorCodes) {
                    if (statusCode.equals(code)) {
                        handler.onError(code.intValue(), null, null);
                        error = true;
                        break;
                    }
                }
            }
            if (!error) {
                handler.onSuccess(i, redeemPromoCodeResponse);
            }
        }
    }

    @Override
    public void onFailure(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        handler.onError(i, exception, str);
    }

}
