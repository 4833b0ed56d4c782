package app.core;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screens' fragments: a permission result the fragment asked for goes on to
 * PermissionHelper, which answers the pending request.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode);
    }
}
