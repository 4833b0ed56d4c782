/*
 * Downloads and installs a React Native content bundle on the IntentService worker thread and
 * reports each stage through local broadcasts. onHandleIntent reads connection settings from a
 * serialized "webserviceConfig" extra. It takes the archive description either from the stored
 * "fixedRnaJson" preference or from the assets endpoint, then compares that version with the one
 * saved in preferences. When the versions differ it runs downloadArchive and then unzipArchive.
 * Both record failures in the shared downloadError and lastError fields, which the failure branch
 * turns into a message. The new currentBundleFileName and currentBundleVersion are written only
 * after both steps succeed.
 */
package com.dradatro.android.content.rna;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.react.modules.storage.ReactDatabaseSupplier;
import com.dradatro.android.content.net.assets.AssetsInterface;
import com.dradatro.android.content.net.assets.BundlesResponse;
import com.dradatro.android.content.net.assets.ReactNativeArchive;
import com.dradatro.android.content.net.download.DownloadInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import app.core.AssetsClientFactory;
import app.core.BundleStorage;
import app.core.ContentHost;
import app.core.ZipExtractor;
import app.core.Md5Utils;
import app.core.VersionParser;
import app.core.WebserviceConfig;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("LongLogTag")
public class RnaUpdateService extends IntentService {

    public static boolean isRunning = false;
    /**
     * Created for each handled intent and used to run setBundleReady on the main thread.
     */
    private Handler mainHandler;
    /**
     * Holds the most recent Retrofit failure from either the archive lookup or the download
     * request.
     */
    private RetrofitError lastError;
    /**
     * Names the step that failed inside downloadArchive or unzipArchive, and is read by the
     * failure branch of onHandleIntent.
     */
    private DownloadError downloadError;
    private String appKey;
    private String appSecret;
    private String appVersion;
    private String authToken;
    /**
     * Set by the first intent that gets past the network check and cleared only in onDestroy, so
     * while it is true later intents return early.
     */
    private boolean isHandling = false;
    private String baseUrl;

    /**
     * Each value maps to a fixed reason text in the failure branch of onHandleIntent.
     */
    private enum DownloadError {
        InvalidURL,
        DownloadFailed,
        InvalidMD5,
        UnzipFailed,
        InvalidRNA
    }

    /**
     * Sent as the "state" extra. A run sends FetchingBundleInfo, then possibly several
     * DownloadingBundle states carrying "downloadProgress", and ends with Error or Success.
     */
    public enum BundleState {
        FetchingBundleInfo,
        DownloadingBundle,
        Error,
        Success
    }

    public RnaUpdateService() {
        // The name passed to IntentService names its worker thread.
        super("BundleService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isHandling = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        // Intents without the config are dropped with no broadcast at all.
        if (!intent.hasExtra("webserviceConfig")) return;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // The missing-network error is broadcast before the isHandling guard is checked, so it is
        // reported even while the guard is set.
        if (!isConnected) {
            Bundle extras = new Bundle();
            extras.putString("errorMessage", "No network available");
            broadcastState(BundleState.Error, extras);
            return;
        }
        if (isHandling) return;
        isHandling = true;

        // Bound to the main looper so that setBundleReady runs on the UI thread rather than on the
        // worker thread.
        mainHandler = new Handler(Looper.getMainLooper());

        final BundleStorage bundleStorage = new BundleStorage(this);

        if (intent.hasExtra("webserviceConfig")) {
            WebserviceConfig param = (WebserviceConfig) intent.getSerializableExtra("webserviceConfig");
            appKey = param.appKey;
            appSecret = param.appSecret;
            appVersion = param.appVersion;
            authToken = param.authToken;
            baseUrl = param.baseUrl;
        }

        boolean bundleExists = bundleStorage.prefs.getString("currentBundleFileName", null) != null;
        final boolean isFirstBundle;
        // isFirstBundle is true when no file name is stored or when the stored path no longer
        // exists on disk.
        if (bundleExists) {
            String bundleFilePath = bundleStorage.getBundleFilePath();
            File bundleFile = new File(bundleFilePath);
            isFirstBundle = !bundleFile.exists();
        } else {
            isFirstBundle = true;
        }
        // Clearing both entries makes lastRnaVersion null below. Because equals(null) is false,
        // any archive version then counts as new and forces a download.
        if (isFirstBundle) {
            bundleStorage.prefs.edit().putString("currentBundleFileName", null).commit();

            bundleStorage.prefs.edit().putString("currentBundleVersion", null).commit();
        }

        broadcastState(BundleState.FetchingBundleInfo, null);

        String lastRnaVersion = bundleStorage.prefs.getString("currentBundleVersion", null);
        final ReactNativeArchive archive;

        // A stored archive description replaces the server lookup
        boolean hasFixAnyHowLatestRna = bundleStorage.prefs.getString("fixedRnaJson", null) != null;
        if (hasFixAnyHowLatestRna) {
            archive = ReactNativeArchive.fromJSON(bundleStorage.prefs.getString("fixedRnaJson", null));
        } else {
            archive = fetchLatestArchive();
        }

        if (archive == null || archive.attributes == null) {
            String errorMessage = "Error while retrieving latest rna info: " + getErrorMessage(lastError);
            Bundle extras = new Bundle();
            extras.putString("errorMessage", errorMessage);
            broadcastState(BundleState.Error, extras);
            ContentHost.getInstance();

            return;
        }

        // Example: stored "5.2.0" and archive "5.2.0" means no download, and Success is sent with
        // isFirstBundle false.
        boolean needsUpdate = !archive.attributes.version.equals(lastRnaVersion);
        if (!needsUpdate) {
            Bundle extras = new Bundle();
            extras.putBoolean("isFirstBundle", false);
            broadcastState(BundleState.Success, extras);
            return;
        }

        boolean bundleIsPresent = bundleStorage.prefs.getString("currentBundleFileName", null) != null && new File(bundleStorage.getBundleFilePath()).exists();
        // The version comparison runs only when an installed bundle file really exists.
        if (bundleIsPresent) {
            VersionParser lastBundleVersion = VersionParser.parse(bundleStorage.prefs.getString("currentBundleVersion", null));
            VersionParser newBundleVersion = VersionParser.parse(archive.attributes.version);
            // Major is compared first, then minor, and the patch level is ignored. Installed 5.3
            // and new 5.2 give a negative result, so b is 1 and the React AsyncStorage database is
            // cleared. Upgrades and same-minor changes keep it.
            int result = newBundleVersion.major.compareTo(lastBundleVersion.major);
            if (result == 0) result = newBundleVersion.minor.compareTo(lastBundleVersion.minor);
            int b = result < 0 ? 1 : 0;
            if (b != 0)
                ReactDatabaseSupplier.getInstance(this).clearAndCloseDatabase();
        }

        // The && short-circuits, so unzipping runs only after a download whose checksum matched.
        boolean success = downloadArchive(archive);
        success = success && unzipArchive(archive);
        if (success) {
            // Must match the output directory built in unzipArchive. Version 5.2.0 gives
            // "content.android.5.2.0/content.bundle", relative to the bundle directory.
            String bundleFilePath = "content.android." + archive.attributes.version + File.separator + "content.bundle";

            bundleStorage.prefs.edit().putString("currentBundleFileName", bundleFilePath).commit();

            bundleStorage.prefs.edit().putString("currentBundleVersion", archive.attributes.version).commit();

            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    public final void run() {
                        ContentHost.getInstance().setBundleReady( true);
                    }
                });
            }

            ContentHost.getInstance();

            ContentHost.getInstance();
            bundleStorage.prefs.getString("currentBundleVersion", null);

            Bundle extras = new Bundle();
            // Tells receivers whether no usable bundle existed before this run.
            extras.putBoolean("isFirstBundle", isFirstBundle);
            broadcastState(BundleState.Success, extras);
        } else {
            String reason = "Unknown Error";
            // downloadError wins over lastError. A failed download request sets both, so it
            // reports the fixed DownloadFailed text.
            if (downloadError != null) {
                switch (downloadError) {
                    case InvalidURL:
                        reason = "The passed download URL is invalid";
                        break;
                    case DownloadFailed:
                        reason = "The download from the server failed";
                        break;
                    case InvalidMD5:
                        reason = "The MD5 checksum doesn't match the downloaded file";
                        break;
                    case UnzipFailed:
                        reason = "The RNA couldn't be unzipped";
                        break;
                    case InvalidRNA:
                        reason = "The content.bundle file couldn't be found in the downloaded archive directory";
                        break;
                    default:
                        break;
                }
            } else if (lastError != null) {
                reason = getErrorMessage(lastError);
            }

            String errorMessage = "Error while downloading the bundle: " + reason;
            Bundle extras = new Bundle();
            extras.putString("errorMessage", errorMessage);

            broadcastState(BundleState.Error, extras);
            ContentHost.getInstance();
        }
    }

    private
    ReactNativeArchive fetchLatestArchive() {
        try {
            AssetsInterface assetsInterface = AssetsClientFactory.createAssetsInterface(appKey, appSecret, appVersion, authToken, baseUrl);

            Map<String, String> params = new HashMap<>();
            params.put("filter[react_native_archives.scope]", "content");

            params.put("filter[react_native_archives.platform]", "android");
            params.put("filter[react_native_archives.version]", "~>5.0");

            BundlesResponse bundlesResponse = assetsInterface.getBundles(params);
            if (bundlesResponse.reactNativeArchives != null && bundlesResponse.reactNativeArchives.size() > 0) {
                ReactNativeArchive archive = bundlesResponse.reactNativeArchives.get(0);
                if (archive.attributes.platform.equals("android") & archive.attributes.getMajorVersion() == 5)
                    return archive;
            }
            return null;
        } catch (RetrofitError e) {
            e.getMessage();
            lastError = e;
            return null;
        }
    }

    private boolean downloadArchive(final ReactNativeArchive archive) {
        // Without a file name or a valid URL nothing is written, and InvalidURL is recorded.
        if (archive.getFileName() == null || !archive.hasValidURL()) {
            downloadError = DownloadError.InvalidURL;
            return false;
        }

        File archivesDirectory = new File(BundleStorage.getBundleDirectory(this));
        //noinspection ResultOfMethodCallIgnored
        archivesDirectory.mkdir();

        File archiveFile = new File(archivesDirectory, archive.getFileName());

        if (archiveFile.exists()) {
            archiveFile.delete();
        }

        String targetFilePath = archiveFile.toString();

        // Splits the download URL in two: scheme plus authority becomes the adapter endpoint, and
        // the path without its leading slash plus "?" plus the query becomes the relative request.
        Uri url = Uri.parse(archive.attributes.downloadUrl);
        String baseUrl = url.getScheme() + "://" + url.getEncodedAuthority();
        String endpoint = url.getPath().substring(1) + "?" + url.getQuery();

        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder();
        restAdapterBuilder.setEndpoint(baseUrl);
        RestAdapter restAdapter = restAdapterBuilder.build();

        DownloadInterface downloadInterface = restAdapter.create(DownloadInterface.class);

        Response response;
        try {
            response = downloadInterface.download(endpoint);
        } catch (RetrofitError e) {
            lastError = e;
            downloadError = DownloadError.DownloadFailed;
            return false;
        }

        InputStream input;
        OutputStream output;

        // The body length is the denominator for the progress percentage.
        long totalNumberOfBytes = response.getBody().length();

        try {
            input = response.getBody().in();
            output = new FileOutputStream(targetFilePath);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            int progress;

            Bundle extras = new Bundle();
            extras.putInt("downloadProgress", 0);
            broadcastState(BundleState.DownloadingBundle, extras);

            while ((count = input.read(data)) != -1) {
                // total is a long, so total * 100 cannot overflow int arithmetic. Example: a
                // length of 2048 and a first read of 1024 bytes give 1024 * 100 / 2048 = 50.
                progress = (int) ((total += count) * 100 / totalNumberOfBytes);

                extras = new Bundle();
                extras.putInt("downloadProgress", progress);
                // Progress is broadcast for every chunk before that chunk is written, so receivers
                // may get many updates per download.
                broadcastState(BundleState.DownloadingBundle, extras);
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

            // A final 100 is sent after the streams close, even if the loop already reported 100.
            extras = new Bundle();
            extras.putInt("downloadProgress", 100);
            broadcastState(BundleState.DownloadingBundle, extras);

            String checksum = Md5Utils.computeMd5(targetFilePath);

            // The archive counts as downloaded only when the MD5 of the written file equals the
            // archive's md5Checksum. Otherwise InvalidMD5 is recorded.
            if (checksum.equals(archive.attributes.md5Checksum)) return true;
            downloadError = DownloadError.InvalidMD5;
        } catch (IOException e) {
            // An IOException while streaming or hashing is reported as DownloadFailed.
            downloadError = DownloadError.DownloadFailed;
            e.printStackTrace();
        }
        return false;
    }

    private boolean unzipArchive(final ReactNativeArchive archive) {
        String bundlesDirectory = BundleStorage.getBundleDirectory(this);
        // The archive name is used relative to the bundle directory, the same location
        // downloadArchive wrote to.
        String archiveFilePath = archive.getFileName();
        String archiveOutputPath = "content.android." + archive.attributes.version;
        // The trailing separator marks the output as a directory for ZipExtractor.
        if (!archiveOutputPath.endsWith(File.separator)) {
            archiveOutputPath += File.separator;
        }

        // The finally block deletes the downloaded zip whether extraction succeeded or threw, so
        // only the extracted directory remains.
        try {
            ZipExtractor.unzip(bundlesDirectory, archiveFilePath, archiveOutputPath);
        } catch (IOException e) {
            downloadError = DownloadError.UnzipFailed;
            e.printStackTrace();
            return false;
        } finally {
            //noinspection ResultOfMethodCallIgnored
            new File(bundlesDirectory, archiveFilePath).delete();
        }
        // Looks for content.bundle at the same relative path that onHandleIntent stores as
        // currentBundleFileName. An archive without it is rejected as InvalidRNA.
        File bundleFile = new File(bundlesDirectory + File.separator + archiveOutputPath, "content.bundle");
        if (!bundleFile.exists()) {
            downloadError = DownloadError.InvalidRNA;
            return false;
        }
        return true;
    }

    private void broadcastState(BundleState state, Bundle extras) {
        // LocalBroadcastManager delivers only to receivers registered in this process. The enum
        // travels as a Serializable extra.
        Intent intent = new Intent("com.dradatro.android.content.bundle.STATE_CHANGED");
        intent.putExtra("state", state);
        if (extras != null) {
            // Extras are merged at the top level of the intent next to "state", so receivers read
            // "errorMessage", "downloadProgress" or "isFirstBundle" directly.
            intent.putExtras(extras);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Prefers the localized message, then the plain message. A null error or empty texts give
     * "Unknown Error".
     */
    private static String getErrorMessage(RetrofitError error) {
        if (error != null) {
            if (!TextUtils.isEmpty(error.getLocalizedMessage())) return error.getLocalizedMessage();
            if (!TextUtils.isEmpty(error.getMessage())) return error.getMessage();
        }
        return "Unknown Error";
    }
}
