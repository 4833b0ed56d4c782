/*
 * Declares the Retrofit endpoints for the React Native bundle descriptor JSON, with query
 * parameters supplied by the caller. One variant returns an Observable; the other blocks and
 * throws RetrofitError on failure.
 */
package com.dradatro.android.content.net.assets;

import java.util.Map;

import rx.Observable;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public abstract interface AssetsInterface {

    @GET("/assets/v4/bundles/react_native_bundle.json")
    public abstract Observable<BundlesResponse> getBundlesObservable(@QueryMap Map<String, String> paramMap);

    @GET("/assets/v4/bundles/react_native_bundle.json")
    public abstract BundlesResponse getBundles(@QueryMap Map<String, String> paramMap)
            throws RetrofitError;
}
