/*
 * Two outcomes a caller reacts to, a confirm and a reject, as PermissionSaveCallback implements
 * them.
 */
package com.sydarex.pwc.hwbj4.util;

public interface OnClickCallBack {
    void OnConfirm();

    void OnRejection();
}
