/*
 * Adapts Retrofit's Client interface to OkHttp 2. execute converts the Retrofit request to an
 * OkHttp request, runs it synchronously through New Relic's instrumented call, and converts the
 * status, headers and body back into a Retrofit Response. Every converted request carries a
 * Content-Encoding gzip header, and the static interceptor registered in the constructor reacts to
 * that header by gzipping any non-null body while it is written. Each client gets a 60-second read
 * timeout and a 30-second connect timeout.
 */
package app.core;

import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public final class OkHttpRetrofitClient implements Client {
    /**
     * One stateless interceptor instance is shared by every client built from this class.
     */
    private static final Interceptor gzipInterceptor;
    private final OkHttpClient okHttpClient;
    private final List<Object> networkInterceptors;
    private final List<Object> interceptors;

    public OkHttpRetrofitClient() {
        this.interceptors = new LinkedList();
        this.networkInterceptors = new LinkedList();
        this.okHttpClient = new OkHttpClient();
        // 60000 ms and 30000 ms are a 60-second read timeout and a 30-second connect timeout.
        this.okHttpClient.setReadTimeout(60000L, TimeUnit.MILLISECONDS);
        this.okHttpClient.setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
        // Added as an application interceptor, so it sees each call's request once, before
        // OkHttp's own network handling.
        this.okHttpClient.interceptors().add(OkHttpRetrofitClient.gzipInterceptor);
    }

    private void flushNetworkInterceptors() {
        for (final Object networkInterceptor : new ArrayList<Object>(this.networkInterceptors)) {
        }
    }

    public Response execute(final Request request) throws IOException {
        for (final Object interceptor : new ArrayList<Object>(this.interceptors)) {
        }
        final com.squareup.okhttp.Request okHttpRequest = toOkHttpRequest(request);
        final OkHttpClient okHttpClient2 = this.okHttpClient;
        // The field is never null, so the instanceof test holds and the call is created through
        // New Relic's OkHttp2 instrumentation. execute blocks the calling thread and throws
        // IOException on network failure.
        final com.squareup.okhttp.Response response = (!(okHttpClient2 instanceof OkHttpClient)
                ? okHttpClient2.newCall(okHttpRequest)
                : OkHttp2Instrumentation.newCall(okHttpClient2, okHttpRequest)).execute();
        // The URL comes from the response's own request, so after a redirect it is the final URL.
        // The body is wrapped without being read, leaving the stream for Retrofit to consume.
        final Response response2 = new Response(response.request().urlString(), response.code(), response.message(), toHeaders(response.headers()), toTypedInput(response.body()));
        this.flushNetworkInterceptors();
        return response2;
    }

    private static com.squareup.okhttp.Request toOkHttpRequest(final Request request) throws IOException {
        final com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.getUrl());
        final String method = request.getMethod();
        Object body;
        if (request.getBody() != null) {
            final TypedOutput typedOutput = request.getBody();
            // The media type is parsed once from the body's MIME string and returned by
            // contentType on every write of this request.
            final MediaType mediaType = MediaType.parse(typedOutput.mimeType());
            body = new RequestBody() {
                public MediaType contentType() {
                    return mediaType;
                }

                public void writeTo(BufferedSink bufferedSink) throws IOException {
                    // OkHttp's sink is exposed as an OutputStream because TypedOutput writes to
                    // streams.
                    typedOutput.writeTo(bufferedSink.outputStream());
                }

                public long contentLength() {
                    return typedOutput.length();
                }
            };
        }
        else {
            body = null;
        }
        final com.squareup.okhttp.Request.Builder addHeader = builder.method(method, (RequestBody) body);
        for (final Header header : request.getHeaders()) {
            String value = header.getValue();
            // Null header values are sent as an empty string because OkHttp's header builder
            // rejects null values.
            if (value == null) {
                value = "";
            }
            addHeader.addHeader(header.getName(), value);
        }
        // Appended after the caller's headers on every request. This header is what makes the gzip
        // interceptor compress any request that has a body; bodiless requests still carry it.
        addHeader.addHeader("Content-Encoding", "gzip");
        // The builder is non-null, so the request is built through the instrumentation helper.
        if (!(addHeader instanceof com.squareup.okhttp.Request.Builder)) {
            return addHeader.build();
        }
        return OkHttp2Instrumentation.build(addHeader);
    }

    /**
     * Only an IOException from contentLength or a length of exactly 0 yields a null body. An
     * unknown length of -1 still produces a TypedInput that reports -1.
     */
    private static TypedInput toTypedInput(final ResponseBody responseBody2) {
        long contentLength;
        try {
            contentLength = responseBody2.contentLength();
        }
        catch (IOException ex) {
            return null;
        }
        if (contentLength == 0L) {
            return null;
        }
        return new TypedInput() {
            public String mimeType() {
                final MediaType contentType = responseBody2.contentType();
                // A response without a Content-Type header gives a null MIME type.
                if (contentType == null) {
                    return null;
                }
                return contentType.toString();
            }

            public long length() {
                return contentLength;
            }

            public InputStream in() throws IOException {
                return responseBody2.byteStream();
            }
        };
    }

    /**
     * Walks the headers by index, so order and repeated names are kept: two Set-Cookie lines
     * become two Header entries.
     */
    private static ArrayList toHeaders(final Headers headers2) {
        final int size;
        final ArrayList<Header> list = new ArrayList<Header>(size = headers2.size());
        for (int i = 0; i < size; ++i) {
            list.add(new Header(headers2.name(i), headers2.value(i)));
        }
        return list;
    }

    static {
        // Gzips request bodies that are marked with a gzip content encoding.
        gzipInterceptor = new Interceptor() {
            public com.squareup.okhttp.Response intercept(final Chain chain) throws IOException {
                com.squareup.okhttp.Request request = chain.request();
                // Requests without a body pass through untouched, even when the gzip header is
                // present.
                if (request.body() == null) {
                    return chain.proceed(request);
                }
                if ("gzip".equals(request.header("Content-Encoding"))) {
                    // header() replaces any existing Content-Encoding values, leaving exactly one
                    // gzip entry.
                    final com.squareup.okhttp.Request.Builder builder = request.newBuilder().header("Content-Encoding", "gzip");
                    final String method = request.method();
                    final RequestBody body = request.body();
                    final com.squareup.okhttp.Request.Builder method2 = builder.method(method, new RequestBody() {
                        public MediaType contentType() {
                            return body.contentType();
                        }

                        public long contentLength() {
                            // The compressed size is unknown until the body is written, so -1 is
                            // reported and the original length is dropped.
                            return -1L;
                        }

                        public void writeTo(BufferedSink bufferedSink) throws IOException {
                            final BufferedSink gzipSink = Okio.buffer(new GzipSink(bufferedSink));
                            body.writeTo(gzipSink);
                            // Closing finishes the gzip stream by writing its trailer; without it
                            // the server would receive a truncated body.
                            gzipSink.close();
                        }
                    });
                    // This uses the same instrumented build path as toOkHttpRequest, since the
                    // builder is never null.
                    if (!(method2 instanceof com.squareup.okhttp.Request.Builder)) {
                        request = method2.build();
                    }
                    else {
                        request = OkHttp2Instrumentation.build(method2);
                    }
                }
                return chain.proceed(request);
            }
        };
    }
}
