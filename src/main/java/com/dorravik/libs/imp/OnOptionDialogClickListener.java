package com.dorravik.libs.imp;

import android.app.Dialog;
import android.view.View;

/**
 * 选择对话框点击事件监听接口类
 */
public interface OnOptionDialogClickListener {
    /**
     * 点击事件函数
     *
     * @param dlg  对话框指针
     * @param view 被点击的控件
     */
    void onClick(Dialog dlg, View view);
}
