package com.dorravik.libs.imp;

/**
 * 列表对话框点击事件监听接口类
 */
public interface OnListDialogClickListener {
    /**
     * 点击事件函数
     *
     * @param position 选中的列表序号
     * @param name     选中的列表名称
     */
    void onClick(int position, String name);
}
