/*
 * Resolves the bundle folder under the app's files directory and the current bundle's full path
 * from private preferences.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Where the content bundles live: the folder the archives are unpacked into, and the preferences
 * that record the current bundle (its file, relative to that folder, and its version) and an
 * archive description chosen by hand ("fixedRnaJson").
 */
public class BundleStorage {

    public final SharedPreferences prefs;
    private final Context context;

    public BundleStorage(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the preferences to this app. Every instance opens the same
        // "rna_bundles" file, so all of them see the same values.
        this.prefs = context.getSharedPreferences("rna_bundles", Context.MODE_PRIVATE);
    }

    public static String getBundleDirectory(Context context) {
        return new File(context.getFilesDir(), "rna").getPath();
    }

    public String getBundleFilePath() {
        // With no name stored, string concatenation gives a file literally named "null".
        // isBundleReady checks the name first for this reason.
        return getBundleDirectory(context) + File.separator + prefs.getString("currentBundleFileName", null);
    }
}
