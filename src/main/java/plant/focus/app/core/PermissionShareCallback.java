/*
 * Differs from the save callback only by its type; the request and code 1011 are inherited.
 */
package plant.focus.app.core;

import android.app.Activity;

/**
 * The same request for sharing; the activity's permission listener decides to share.
 */
public class PermissionShareCallback extends PermissionSaveCallback {

    public PermissionShareCallback(Activity activity) {
        super(activity);
    }
}
