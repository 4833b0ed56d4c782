/*
 * Runs the web API's request queue against an in-process JDK HTTP server on a free local port.
 * Each test registers an echo handler, enqueues requests whose callbacks record status, body,
 * headers, exception and thread, and polls while idling the main looper until a result arrives.
 * The tests cover a success delivered on the main thread before the idle listener fires, error
 * statuses and an unreachable port ending in onFailure, and a file upload sent as multipart form
 * data.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/** The web API's request queue against a local HTTP server: answers, errors, file uploads. */
@RunWith(RobolectricTestRunner.class)
// The queue alone: a plain Application and a sandbox of its own, so no start-up request of the app
// (here or in an earlier test class) is in the queue.
@Config(application = android.app.Application.class, instrumentedPackages = "app.core.RequestQueue")
public class RequestQueueTest {

    /**
     * A new server is created for each test and stopped after it.
     */
    private HttpServer server;
    /**
     * Root address of the server, including the port it was given.
     */
    private String base;

    /** What a callback got, and on which thread. */
    static final class Outcome implements ResponseCallback {
        Integer status;
        String body;
        Exception exception;
        Hashtable<String, String> headers;
        Thread thread;

        @Override
        public void onSuccess(int status, String response, Hashtable<String, String> responseHeaders) {
            this.status = status;
            body = response;
            headers = responseHeaders;
            thread = Thread.currentThread();
        }

        @Override
        public void onFailure(int status, Exception exception, String response, Hashtable<String, String> responseHeaders) {
            // A failure records the same fields as a success and then adds the exception, so a
            // test can tell the two apart by whether exception is null.
            onSuccess(status, response, responseHeaders);
            this.exception = exception;
        }

        /**
         * Polls up to 1000 times at 10 ms, about 10 s, idling the main looper each time so
         * callbacks posted to it run; it returns even if no answer came, leaving status null.
         */
        Outcome await() throws InterruptedException {
            for (int i = 0; status == null && i < 1000; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    /** Answers with the given status, echoing the method, a request header and the body. */
    private void answer(String path, final int status) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The request body is read to the end one byte at a time, so the echo holds the
                // full upload.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                // The reply's first line is the method, the X-Test header and the Content-Type
                // header, which read as "null" when absent; the raw body follows after a newline.
                byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test")
                        + " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                        + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("X-Reply", "yes");
                // The exact length is declared so the client reads a body of known size.
                exchange.sendResponseHeaders(status, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The queue is initialised again for each test with the sandbox application.
        RequestQueue.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // The listener is static queue state, so it is cleared so that it does not fire in later
        // tests.
        RequestQueue.setIdleListener(null);
        server.stop(0);
    }

    @Test
    public void answerComesBackOnTheMainThreadThenTheQueueIsIdle() throws Exception {
        answer("/echo", 200);
        final AtomicInteger idle = new AtomicInteger();
        final Outcome outcome = new Outcome();
        // The assertion inside onIdle runs on the queue's delivery path and proves the answer
        // arrived before idle was reported.
        RequestQueue.setIdleListener(new RequestQueue.IdleListener() {
            @Override
            public void onIdle() {
                // The answer is delivered before the queue reports idle.
                assertEquals(Integer.valueOf(200), outcome.status);
                idle.incrementAndGet();
            }
        });
        Hashtable<String, String> headers = new Hashtable<>();
        headers.put("X-Test", "abc");
        // Given in lower case, the header still reaches the server, whose lookup is
        // case-insensitive, and shows in the echo as application/json.
        headers.put("content-type", "application/json");
        // The non-ASCII character checks that the body goes out and comes back as UTF-8.
        RequestQueue.enqueue(new HttpRequest(base + "/echo", "POST", headers, "{\"a\":\"ü\"}", outcome));

        outcome.await();
        assertSame(Looper.getMainLooper().getThread(), outcome.thread);
        assertEquals(Integer.valueOf(200), outcome.status);
        assertNull(outcome.exception);
        assertEquals("POST abc application/json\n{\"a\":\"ü\"}", outcome.body);
        // The JDK server sends header names as "X-reply".
        assertEquals("yes", outcome.headers.get("X-reply"));
        // Exactly one idle report for the single request.
        assertEquals(1, idle.get());
    }

    @Test
    public void errorStatusAndNoAnswerEndInOnFailure() throws Exception {
        answer("/denied", 403);
        Outcome denied = new Outcome();
        RequestQueue.enqueue(new HttpRequest(base + "/denied", "GET", new Hashtable<String, String>(), null, denied));
        denied.await();
        assertEquals(Integer.valueOf(403), denied.status);
        // A status of 403 still carries a body yet ends in onFailure with an exception.
        assertTrue(denied.exception != null);
        // A GET with no headers and a null body is echoed as "GET null null" and an empty body.
        assertEquals("GET null null\n", denied.body);

        // Binding to port 0 and closing at once yields a local port that nothing listens on.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        Outcome unreachable = new Outcome();
        // Null headers are accepted for a POST.
        RequestQueue.enqueue(new HttpRequest("http://127.0.0.1:" + port + "/x", "POST", null, "", unreachable));
        unreachable.await();
        assertSame(Looper.getMainLooper().getThread(), unreachable.thread);
        // With no connection there is no HTTP status; the queue reports -500 and an IOException,
        // and no body.
        assertEquals(Integer.valueOf(-500), unreachable.status);
        assertTrue(unreachable.exception instanceof java.io.IOException);
        assertNull(unreachable.body);
    }

    @Test
    public void postRequestUploadsTheFileAsAMultipartPart() throws Exception {
        answer("/avatar", 200);
        // A small file in the app's files folder is the upload; its name becomes the part's
        // filename.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        Hashtable<String, String> params = new Hashtable<>();
        params.put("userId", "7");
        Outcome outcome = new Outcome();
        RequestQueue.enqueue(new PostRequest(base + "/avatar", "avatar", "image/jpeg", new Hashtable<String, String>(),
                params, outcome, Uri.fromFile(file)));

        String body = outcome.await().body;
        assertEquals(Integer.valueOf(200), outcome.status);
        // The boundary is cut from the echoed Content-Type line: it starts 9 characters after
        // "boundary=" and runs to the first newline.
        String boundary = body.substring(body.indexOf("boundary=") + 9, body.indexOf('\n'));
        // Plain parameters come first as form fields, then the file part with its name, filename
        // and MIME type, closed by the final boundary followed by two dashes.
        assertEquals("POST null multipart/form-data; boundary=" + boundary + "\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n7\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"me.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\nJPEGDATA\r\n--" + boundary + "--\r\n", body);
    }
}
