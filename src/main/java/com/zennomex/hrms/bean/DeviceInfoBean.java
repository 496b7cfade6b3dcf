package com.zennomex.hrms.bean;

/**
 * The server's verdict on this device: "Y" allowed, "O" logged in elsewhere, "N" forbidden,
 * "E" to be erased.
 */
public class DeviceInfoBean {
    private String deviceFlag;

    public String getDeviceFlag() {
        return deviceFlag;
    }
}
