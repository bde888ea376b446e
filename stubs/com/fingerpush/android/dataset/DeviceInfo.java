// Stand-in for the FingerPush SDK: the key names of a device info reply.
package com.fingerpush.android.dataset;

public class DeviceInfo {
    public static final String APPKEY = "appkey";
    public static final String DEVICE_TYPE = "device_type";
    public static final String TIMEZONE = "timezone";
    public static final String COUNTRY = "country";
    public static final String VERCODE = "vercode";
    public static final String VERNAME = "vername";
    public static final String OSVER = "osver";
    public static final String ACTIVITY = "activity";
    public static final String IDENTITY = "identity";
}
