/*
 * Declares a streaming Retrofit download of a file by relative path. Setting encode = false leaves
 * slashes in the path unescaped, so a nested path such as "a/b/file.zip" reaches the server
 * unchanged.
 */
package com.dradatro.android.content.net.download;

import rx.Observable;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Streaming;

public abstract interface DownloadInterface {

    @GET("/{path}")
    @Streaming
    public abstract Observable<Response> downloadObservable(@Path(value = "path", encode = false) String path);

    @GET("/{path}")
    @Streaming
    public abstract Response download(@Path(value = "path", encode = false) String path)
            throws RetrofitError;
}
