package com.zenvemex.lovelight.model;

/**
 * An entry of HistoryDeviceList; nothing reads a member.
 */
public class DeviceModel {
}
