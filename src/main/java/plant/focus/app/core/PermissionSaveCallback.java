/*
 * The result arrives at the activity's onRequestPermissionsResult under code 1011, for reading and
 * writing storage. Rejecting requests nothing and leaves the activity as it is.
 */
package plant.focus.app.core;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.sydarex.pwc.hwbj4.util.OnClickCallBack;

/**
 * After the storage explanation: confirm asks for the permission with request code 1011.
 */
public class PermissionSaveCallback implements OnClickCallBack {
    private final Activity activity;

    public PermissionSaveCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void OnConfirm() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1011);
    }

    @Override
    public void OnRejection() {
    }
}
