/*
 * Sends a camera permission request for a fragment through PermissionHelper, then calls the
 * fragment's onRequestPermissionsResult by hand, as the framework would. MeasuringFragment records
 * each callback as a string, so one assertion compares the whole call sequence: exactly one grant
 * with its group, or one denial followed by a dialog offering the settings.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's camera request (group 10) goes through FragmentPermissionRequest; the fragment's
 * permission result reaches PermissionHelper through BaseFragment, which answers the fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentPermissionTest {

    /**
     * A public static nested class, as fragments must be for the framework to create them without
     * an outer instance.
     */
    public static class MeasuringFragment extends BaseFragment implements PermissionResultCallback {
        /**
         * Each callback appends one entry, so a repeated or extra callback shows up in the
         * toString comparison.
         */
        final List<String> answers = new ArrayList<String>();

        @Override
        public void onPermissionGranted(int requestCode) {
            answers.add("granted " + requestCode);
        }

        @Override
        public void onPermissionDenied() {
            answers.add("denied");
        }
    }

    /**
     * Builds a set-up activity and attaches the fragment with commitNow, so it is added before the
     * request for group 10 is made; returns the fragment so the tests can deliver results to it.
     */
    private MeasuringFragment request() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeasuringFragment fragment = new MeasuringFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "measuring").commitNow();
        PermissionHelper.getInstance().requestPermission(new FragmentPermissionRequest(fragment, 10), 10, false);
        return fragment;
    }

    @Test
    public void grantedResultReachesTheFragment() {
        MeasuringFragment fragment = request();
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application now reports CAMERA as granted, so any later permission check
        // agrees with the result passed below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // 130 is the code this request is expected to be answered under; the grant reaches the
        // callback as group 10.
        fragment.onRequestPermissionsResult(130, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals("[granted 10]", fragment.answers.toString());
    }

    @Test
    public void deniedResultTellsTheFragmentAndOffersTheSettings() {
        MeasuringFragment fragment = request();
        // A result for another request code is not this request's answer.
        fragment.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(fragment.answers.isEmpty());

        fragment.onRequestPermissionsResult(130, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the posted main-looper work before the callback list and the dialog are checked.
        ShadowLooper.idleMainLooper();

        assertEquals("[denied]", fragment.answers.toString());
        // The most recent dialog of the run is taken as the settings prompt; its positive button
        // carries the text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Open settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
