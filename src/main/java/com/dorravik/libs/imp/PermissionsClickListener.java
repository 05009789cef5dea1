package com.dorravik.libs.imp;

//授权页面的按钮点击事件
public interface PermissionsClickListener {
    /**
     * 点击事件函数
     */
    void onClick();
}
