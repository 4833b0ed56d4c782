/*
 * Starts the app under Robolectric the way a launcher would: it creates the manifest's content
 * providers, resolves the package's launch intent, sets up that activity and drains the main
 * looper. It then prints the application and activity class names and every visible text in the
 * window. Finally it renders the decor view into an ARGB bitmap and saves it as a PNG.
 * installProviders is public and static so that other tests start the app the same way.
 */
package com.dradatro.android.heartrate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app in its host, Robolectric, as a phone would start it:
 * the manifest's Application, then its launcher activity. Prints the texts the screen shows and
 * writes a screenshot to target/screenshot.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        installProviders(application);
        // The launcher class comes from the manifest's launch intent, so this follows whichever
        // activity the manifest names.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during the start before the screen is read and drawn.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Application: " + application.getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(screen);
        // The configured qualifiers give the decor view a real size: w360dp at xhdpi's scale of 2
        // makes the bitmap 720 px wide.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the file only lands in
        // target when the run starts at the project root.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * A phone creates the manifest's content providers before the app's first activity; Robolectric
     * creates one only when it is first used, so each is reached once here.
     */
    public static void installProviders(Application application) throws Exception {
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
        // providers is null when the manifest declares none, so there is nothing to create.
        if (info.providers == null) {
            return;
        }
        for (ProviderInfo provider : info.providers) {
            // Acquiring the client makes Robolectric create the provider; the client is released
            // straight away because only the creation matters.
            application.getContentResolver().acquireContentProviderClient(provider.authority).release();
        }
    }

    private static void printTexts(View view) {
        // isShown is false whenever the view or any ancestor is hidden, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped so that only texts with content are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
