/*
 * Builds a plain ListView, fetches archives on an io thread with the config passed in the intent,
 * and fills the list on the UI thread with each archive's version. A tap saves that archive,
 * starts RnaUpdateService with the same config and closes the screen. Errors from the request go
 * to RnaErrorHandler, and the subscription is dropped when the activity is destroyed.
 */
package com.dradatro.android.content.rna;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dradatro.android.content.net.assets.AssetsInterface;
import com.dradatro.android.content.net.assets.BundlesResponse;
import com.dradatro.android.content.net.assets.ReactNativeArchive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AssetsClientFactory;
import app.core.BundleStorage;
import app.core.RnaErrorHandler;
import app.core.WebserviceConfig;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Developer screen (from the React developer menu): lists the content archives the web API has
 * for Android and installs the one picked. The pick is kept as "fixedRnaJson", which
 * RnaUpdateService then uses instead of asking for the latest archive.
 */
public class ChooseRnaActivity extends Activity {

    /**
     * Kept in the same order as the adapter's rows, so a tapped row's position picks its archive
     * here.
     */
    private final List<ReactNativeArchive> archives = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Subscription subscription;
    private WebserviceConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(archives.get(position));
            }
        });
        setContentView(listView);

        // The extra is required, because its fields are read on the next line.
        config = (WebserviceConfig) getIntent().getSerializableExtra("webserviceConfig");
        AssetsInterface assetsInterface = AssetsClientFactory.createAssetsInterface(config.appKey, config.appSecret,
                config.appVersion, config.authToken, config.baseUrl);
        Map<String, String> params = new HashMap<>();
        // Asks only for content archives built for Android.
        params.put("filter[react_native_archives.scope]", "content");
        params.put("filter[react_native_archives.platform]", "android");
        // No observeOn follows subscribeOn, so the result arrives on an io thread; show is posted
        // to the UI thread because the adapter must be changed there.
        subscription = assetsInterface.getBundlesObservable(params)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<BundlesResponse>() {
                    @Override
                    public void call(final BundlesResponse response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                show(response);
                            }
                        });
                    }
                }, new RnaErrorHandler(this));
    }

    private void show(BundlesResponse response) {
        // A null list leaves the screen empty, and nothing else signals it.
        if (response.reactNativeArchives == null) {
            return;
        }
        archives.addAll(response.reactNativeArchives);
        for (ReactNativeArchive archive : archives) {
            adapter.add(archive.attributes.version);
        }
    }

    private void choose(ReactNativeArchive archive) {
        // commit writes synchronously, so the pick is stored before the service starts and reads
        // it.
        new BundleStorage(this).prefs.edit().putString("fixedRnaJson", archive.toJSON()).commit();
        startService(new Intent(this, RnaUpdateService.class).putExtra("webserviceConfig", config));
        finish();
    }

    public static void handleError(final ChooseRnaActivity activity, final Throwable error) {
        // Posts the toast to the UI thread, so this may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Error while retrieving the archives: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery, so no result reaches a destroyed activity.
        subscription.unsubscribe();
    }
}
