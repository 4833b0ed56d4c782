/*
 * Each request runs on a shared cached pool: enqueue counts it as pending, and execute performs it
 * synchronously on a pool thread, filling a Result. The Result is then posted to the main thread,
 * where the callback is told and the pending count lowered. A PostRequest becomes a multipart
 * upload whose file comes through the content resolver. Other requests send their data as a UTF-8
 * body. context, mainHandler and executor are shared static state that init sets.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each HttpRequest on a background thread over HttpURLConnection and hands its result to the
 * request's callback on the main thread. init must run before the first request.
 */
public final class RequestQueue {

    /**
     * Told on the main thread when the last pending request has been delivered.
     */
    public interface IdleListener {
        void onIdle();
    }

    /**
     * The status reported when no answer came (no connection, timeout, broken stream).
     */
    static final int NO_RESPONSE = -500;
    private static final int TIMEOUT_MS = 30000;

    private static Context context;
    private static Handler mainHandler;
    private static ExecutorService executor;
    private static IdleListener idleListener;
    /**
     * Counts requests that have been enqueued but not yet delivered. It rises on the calling
     * thread and falls on the main thread after the callback.
     */
    private static final AtomicInteger pending = new AtomicInteger();

    /**
     * Carries one outcome from the pool thread to the main thread. A null exception means success.
     */
    private static final class Result {
        int status;
        String body;
        Hashtable<String, String> headers;
        Exception exception;
    }

    /**
     * synchronized, so two first calls racing cannot create two executors. The context is replaced
     * on every call, but the handler and pool are created only by the first.
     */
    public static synchronized void init(Application application) {
        context = application;
        if (executor == null) {
            mainHandler = new Handler(Looper.getMainLooper());
            // Daemon threads, so a pending request never keeps the process alive.
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "RequestQueue");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    public static void setIdleListener(IdleListener listener) {
        idleListener = listener;
    }

    public static void enqueue(final HttpRequest request) {
        pending.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // execute catches I/O and runtime failures itself, so a failed request still posts
                // a result and lowers the count.
                final Result result = execute(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.exception == null) {
                            request.callback.onSuccess(result.status, result.body, result.headers);
                        } else {
                            request.callback.onFailure(result.status, result.exception, result.body, result.headers);
                        }
                        // The count falls only after the callback. If a single pending request's
                        // callback enqueues another, the count goes 1, 2, 1 and no idle is
                        // reported.
                        if (pending.decrementAndGet() == 0 && idleListener != null) {
                            idleListener.onIdle();
                        }
                    }
                });
            }
        });
    }

    /**
     * A 2xx status is a success; any other status fails with the error body, and a request that
     * gets no answer fails with NO_RESPONSE and no body.
     */
    private static Result execute(HttpRequest request) {
        Result result = new Result();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // setRequestMethod accepts only the standard methods. Any other value throws
            // ProtocolException, an IOException, so the request fails with NO_RESPONSE.
            connection.setRequestMethod(request.method);
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A PostRequest is always sent as multipart, whatever its method and data.
            if (request instanceof PostRequest) {
                writeMultipart(connection, (PostRequest) request);
            } else if (request.data != null && !"GET".equals(request.method)) {
                byte[] body = request.data.getBytes("UTF-8");
                connection.setDoOutput(true);
                // Fixed-length mode sends a Content-Length and streams the body without buffering
                // it again.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Sends the request if it has not gone yet and blocks until the status line arrives.
            result.status = connection.getResponseCode();
            result.headers = new Hashtable<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The null key is the status line.
                if (header.getKey() != null) {
                    // Repeated header names are merged into one comma-separated value.
                    result.headers.put(header.getKey(), TextUtils.join(", ", header.getValue()));
                }
            }
            // At 400 and above the body is on the error stream, which is null when the server sent
            // none.
            InputStream in = result.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            result.body = in == null ? null : readText(in);
            // Only 2xx counts as success. Any other status still keeps the body and headers it
            // read, along with its real status.
            if (result.status < 200 || result.status > 299) {
                result.exception = new IOException("HTTP status " + result.status + " from " + request.url);
            }
        } catch (IOException | RuntimeException e) {
            // Whatever was already read is discarded, so a read that fails on a 2xx answer looks
            // the same as having no connection.
            result.status = NO_RESPONSE;
            result.body = null;
            result.headers = null;
            result.exception = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Sends the post parameters as form fields and the file at the request's uri as one file part.
     * PostRequest keeps the file part's name in authToken and its type in contentType.
     */
    private static void writeMultipart(HttpURLConnection connection, PostRequest request) throws IOException {
        // The boundary comes from the current nanosecond clock, so it changes between uploads.
        String boundary = "RequestQueue" + System.nanoTime();
        connection.setDoOutput(true);
        // A chunk length of 0 lets the connection pick its own size, so the file length never has
        // to be known beforehand.
        connection.setChunkedStreamingMode(0);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        StringBuilder head = new StringBuilder();
        if (request.headers2 != null) {
            for (Map.Entry<String, String> param : request.headers2.entrySet()) {
                // Each field is its own part: a boundary line, a Content-Disposition naming the
                // field, a blank line, then the value.
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"\r\n\r\n")
                        .append(param.getValue()).append("\r\n");
            }
        }
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(request.authToken)
                .append("\"; filename=\"").append(request.uri.getLastPathSegment()).append("\"\r\n")
                .append("Content-Type: ").append(request.contentType).append("\r\n\r\n");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(head.toString().getBytes("UTF-8"));
            // The file is read through the content resolver of the context set in init, which
            // makes init a precondition for uploads as well.
            InputStream in = context.getContentResolver().openInputStream(request.uri);
            try {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // The leading CRLF ends the file data, and the boundary followed by two dashes ends
            // the whole body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // response declares.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
