package com.ixnezo.wukit.devdata;

import com.ixnezo.wukit.clibinterface.ClibUser;

/**
 * What every Wi-Fi device reports in common: its login and type.
 */
public class BaseWifiDevInfo
{
    /**
     * The native library's ClibUser for the handle, as read when this info was made.
     */
    public ClibUser commonInfo;
}
