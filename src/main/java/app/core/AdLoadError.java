/*
 * Maps the ad library's numeric load error to one of four kinds. The library's internal error code
 * and any code not listed fall through to INTERNAL_ERROR.
 */
package app.core;

import com.google.android.gms.ads.AdRequest;

/**
 * Why an ad did not load, by the ad library's error codes.
 */
public enum AdLoadError {
    INTERNAL_ERROR,
    INVALID_REQUEST,
    NETWORK_ERROR,
    NO_FILL;

    public static AdLoadError fromErrorCode(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return INVALID_REQUEST;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return NETWORK_ERROR;
            case AdRequest.ERROR_CODE_NO_FILL:
                return NO_FILL;
            default:
                return INTERNAL_ERROR;
        }
    }
}
