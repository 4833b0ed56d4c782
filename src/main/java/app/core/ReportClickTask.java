/*
 * Makes one request off the main thread and hands back only its status code.
 */
package app.core;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the address it is given (a GET): a native ad's click report, or the URL of a requirement
 * that RequirementChecker found met; answers the HTTP status, -1 when the address could not be
 * reached.
 */
public class ReportClickTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... urls) {
        try {
            // Only the first URL is used, and the response body is never read.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                return connection.getResponseCode();
            } finally {
                // disconnect runs after the status is read, and also when reading it fails.
                connection.disconnect();
            }
        } catch (IOException e) {
            // A malformed URL is an IOException too, so it also yields -1.
            return -1;
        }
    }
}
