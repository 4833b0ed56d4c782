/*
 * Builds the post text of a heart-rate measurement with SharingRequest, sends it through the
 * request queue to local sharing endpoints on a JDK HTTP server, and parses the answer back with
 * the same request type. The endpoints are mounted before the server starts and record each share,
 * so the tests can check what reached them. Cases: a known summary key yielding a message and a
 * share address, an unknown key refused, and a service marked down.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;

import com.dradatro.apistub.SharingEndpoints;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Hashtable;

/** The post text of a measurement, asked from the web API replacement with the app's SharingRequest. */
@RunWith(RobolectricTestRunner.class)
public class SharingRequestTest {

    private HttpServer server;
    /**
     * Records each share it accepts and can be switched to answer as unavailable.
     */
    private SharingEndpoints endpoints;
    private String base;

    /**
     * Keeps only status and body; a failure is recorded the same way as a success.
     */
    static final class Outcome implements ResponseCallback {
        Integer status;
        String body;

        @Override
        public void onSuccess(int status, String response, Hashtable<String, String> headers) {
            this.body = response;
            this.status = status;
        }

        @Override
        public void onFailure(int status, Exception exception, String response, Hashtable<String, String> headers) {
            onSuccess(status, response, headers);
        }

        /**
         * Polls about 10 s at most, idling the main looper so the queued callback runs.
         */
        Outcome await() throws InterruptedException {
            for (int i = 0; status == null && i < 1000; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        endpoints = new SharingEndpoints();
        // Contexts have to be mounted before start so the first request finds them.
        endpoints.mount(server);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        RequestQueue.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Outcome post(SharingInfo info) throws InterruptedException {
        Hashtable<String, String> headers = new Hashtable<>();
        headers.put("content-type", "application/json");
        Outcome outcome = new Outcome();
        // The JSON body comes from the request object SharingRequest builds from the info.
        String body = new Gson().toJson(new SharingRequest(info).createRequest());
        // The info's API path is appended to the server root.
        RequestQueue.enqueue(new HttpRequest(base + info.apiPath, "POST", headers, body, outcome));
        return outcome.await();
    }

    @Test
    public void measurementGetsItsPostTextAndShareAddress() throws Exception {
        SharingInfo info = new SharingInfo("Health.heartRate.summary", ApiPath.SOCIAL_V2_SESSION);
        info.parameters.put("heartRate", 72);
        info.parameters.put("message", "Feeling good, isn't it");

        Outcome outcome = post(info);
        assertEquals(Integer.valueOf(200), outcome.status);
        // The same info is needed to parse, so the raw text is turned into the combined response
        // type.
        CombinedSocialMediaPostResponse response = (CombinedSocialMediaPostResponse) new SharingRequest(info).parse(outcome.body);
        assertNotNull(response.getRawResponse());
        // The share message is a template filled with the info's parameters and locale: message,
        // then 72 as the heart rate.
        assertEquals("Feeling good, isn't it - Today's heart rate: 72 bpm",
                MessageFormatter.format(response.getGeneralShareMessage(), info.locale));
        // The first accepted share gets number 1 in its address.
        assertEquals(base + "/shares/1", response.getGplus().getUrl());
        // The parameters reach the server as JSON and heartRate stays a number.
        assertEquals(72, endpoints.shares().get(0).getAsJsonObject("parameters").get("heartRate").getAsInt());
    }

    @Test
    public void unknownPostAndServiceDownAreErrors() throws Exception {
        SharingInfo unknown = new SharingInfo("Health.sleep.summary", ApiPath.SOCIAL_V2_SESSION);
        unknown.parameters.put("heartRate", 72);
        // A summary key the server does not know is refused with 400.
        assertEquals(Integer.valueOf(400), post(unknown).status);

        SharingInfo info = new SharingInfo("Health.heartRate.summary", ApiPath.SOCIAL_V2_SESSION);
        info.parameters.put("heartRate", 60);
        endpoints.setDown(true);
        assertEquals(Integer.valueOf(503), post(info).status);
        // A share refused with 503 is not recorded.
        assertEquals(0, endpoints.shares().size());
    }
}
