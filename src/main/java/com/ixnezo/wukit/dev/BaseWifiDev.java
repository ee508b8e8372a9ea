package com.ixnezo.wukit.dev;

import com.ixnezo.wukit.devdata.BaseWifiDevInfo;

/**
 * A Wi-Fi device logged in under a handle; the kind of device decides which device APIs the
 * subclass implements.
 */
public abstract class BaseWifiDev
{
    protected int handle;
    private BaseWifiDevInfo devInfo;

    protected BaseWifiDev(int handle, BaseWifiDevInfo devInfo)
    {
        this.handle = handle;
        this.devInfo = devInfo;
    }

    /**
     * Compares the login handle only; the device info plays no part.
     */
    public boolean isMe(int handle)
    {
        return this.handle == handle;
    }

    public BaseWifiDevInfo getDevInfo()
    {
        return devInfo;
    }

    /**
     * Replaces the whole info object; anyone holding the old one keeps seeing the old data.
     */
    public void setDevInfo(BaseWifiDevInfo devInfo)
    {
        this.devInfo = devInfo;
    }
}
