/*
 * Lets the user take a new photo or pick an existing one through a single PhotoCaptureHelper,
 * which both buttons and the result callback use. When the helper accepts a result, the activity
 * returns the photo file's absolute path to its caller with RESULT_OK. The helper's state is
 * written to the saved bundle and read back on re-creation, so a result that arrives after the
 * activity was re-created still refers to the same photo.
 */
package com.dradatro.android.common.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.core.FragmentWrapper;
import app.core.PhotoCaptureHelper;
import com.dradatro.android.heartrate.R;

/**
 * Takes or picks the photo for the user's avatar and returns its file as "photoPath".
 */
public class ChangeAvatarActivity extends Activity {
    /**
     * Shared by both buttons and onActivityResult, which reads the file the helper chose.
     */
    private final PhotoCaptureHelper photoCaptureHelper = new PhotoCaptureHelper("avatar");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_avatar);
        if (savedInstanceState != null) {
            // Restored before the buttons are wired, so a result delivered to the re-created
            // activity sees the earlier capture state.
            photoCaptureHelper.restoreState(savedInstanceState);
        }
        final FragmentWrapper screen = new FragmentWrapper(this);
        findViewById(R.id.change_avatar_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoCaptureHelper.takePhoto(screen);
            }
        });
        findViewById(R.id.change_avatar_choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoCaptureHelper.pickPhoto(screen);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        photoCaptureHelper.saveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen ends only when the helper accepts the result; when it returns false the
        // screen stays open for another try.
        if (photoCaptureHelper.handleActivityResult(this, requestCode, resultCode, data)) {
            setResult(RESULT_OK, new Intent().putExtra("photoPath", photoCaptureHelper.getPhotoFile().getAbsolutePath()));
            finish();
        }
    }
}
