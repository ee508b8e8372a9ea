/*
 * Stand-in for the Hi-Flying SmartLink library (com.hiflying.smartlink): a module that answered a
 * smart link.
 */
package com.hiflying.smartlink;

public class SmartLinkedModule {

    private final String mMac;
    private final String mIp;

    public SmartLinkedModule(String mac, String ip) {
        mMac = mac;
        mIp = ip;
    }

    public String getMac() {
        return mMac;
    }

    public String getIp() {
        return mIp;
    }
}
