/*
 * Holds integer message codes numbered 0 through 11, one for each kind of message, and each
 * constant has its own value.
 */
package com.zenvemex.lovelight;

public class MessengerInfo {
    public final static int MESSAGE_INIT = 0;
    public final static int MESSAGE_INIT_SUCCESS = 1;
    public final static int MESSAGE_INIT_FAILURE = 2;
    public final static int MESSAGE_CONNECT_SUCCESS = 3;
    public final static int MESSAGE_SEND_CMD = 4;
    public final static int MESSAGE_SCAN_DEVICE = 5;
    public final static int MESSAGE_S2C_NOTI_DEV_ADDR = 6;
    public final static int MESSAGE_C2S_CONNECT_DEV = 7;
    public final static int MESSAGE_STOP_SCAN_DEVICE = 8;
    public final static int MESSAGE_S2C_CONNECT_DEV = 9;
    /**
     * The codes run one after another from 0, so a new kind needs an unused value, for example 12.
     */
    public final static int MESSAGE_INIT_MODE_DEFAULT = 10;
    public final static int MESSAGE_DISCONNECT = 11;
}
