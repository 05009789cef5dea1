/*
 * Holds a mutable list of DeviceModel objects; the getter returns the stored list itself.
 */
package com.zenvemex.lovelight.model;

import java.util.ArrayList;

public class HistoryDeviceList {
    private ArrayList<DeviceModel> list;

    public ArrayList<DeviceModel> getList() {
        return list;
    }

    public void setList(ArrayList<DeviceModel> list) {
        this.list = list;
    }
}
