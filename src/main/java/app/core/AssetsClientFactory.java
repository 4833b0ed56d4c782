/*
 * Creates the assets service client on a Retrofit adapter over OkHttp. The interceptor runs on
 * every request, so each call is signed with the time it is sent, not the time the client was
 * built. Keys, version and token are captured once, so a new session token needs a new client.
 */
package app.core;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.dradatro.android.content.net.assets.AssetsInterface;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit client of the web API's assets service. Every request is signed as
 * ServerApi signs its calls: app key and version, the UTC date, and X-Auth-Token, the SHA-1 of
 * "--appKey--appSecret--date--"; with a session token the user's "Authorization: Bearer" goes
 * along. The answers are JSON with snake_case names.
 */
public final class AssetsClientFactory {

    public static AssetsInterface createAssetsInterface(final String appKey, final String appSecret, final String appVersion,
                                                        final String authToken, String baseUrl) {
        RequestInterceptor signing = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // A new formatter is made per request because SimpleDateFormat is not thread-safe
                // and requests may run on several threads.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = dateFormat.format(new Date());
                request.addHeader("X-App-Key", appKey);
                request.addHeader("X-App-Version", appVersion);
                request.addHeader("X-Date", date);
                // The same date string goes into X-Date and into the hash, so the server can
                // recompute the token; both must come from this one format call.
                request.addHeader("X-Auth-Token", sha1Hex("--" + appKey + "--" + appSecret + "--" + date + "--"));
                // Without a session token, the request carries only the app signature.
                if (authToken != null) {
                    request.addHeader("Authorization", "Bearer " + authToken);
                }
            }
        };
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(new OkHttpRetrofitClient())
                .setConverter(new GsonConverter(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .setRequestInterceptor(signing)
                .build();
        return restAdapter.create(AssetsInterface.class);
    }

    private static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF gives an int from 0 to 255, and %02x pads it to two digits, so 10
                // becomes 0a. SHA-1's 20 bytes give 40 hex characters.
                hex.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // SHA-1 and UTF-8 are required on every Java platform, so this is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
