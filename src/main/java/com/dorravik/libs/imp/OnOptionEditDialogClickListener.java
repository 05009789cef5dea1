/*
 * Reports an edit dialog click with the clicked view and entered text.
 */
package com.dorravik.libs.imp;

import android.app.Dialog;
import android.view.View;

public interface OnOptionEditDialogClickListener {
    void onClick(Dialog dlg, View view, String content);
}
