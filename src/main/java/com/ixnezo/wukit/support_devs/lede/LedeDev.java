/*
 * An abstract LEDE lamp device that adds four lamp calls to BaseWifiDev. A concrete subclass
 * implements each one on the handle BaseWifiDev holds. KitLedeApi has the same operations at kit
 * level, addressed by a lede_id.
 */
package com.ixnezo.wukit.support_devs.lede;

import com.ixnezo.wukit.clibinterface.ClibLedeInfo;
import com.ixnezo.wukit.clibinterface.ClibLedeStat;
import com.ixnezo.wukit.clibinterface.ClibLedeTimer;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;

/**
 * A LEDE colour lamp.
 */
public abstract class LedeDev extends BaseWifiDev
{
    protected LedeDev(int handle, BaseWifiDevInfo devInfo)
    {
        super(handle, devInfo);
    }

    public abstract ClibLedeInfo ledeGetInfo();

    public abstract int ledeSetStat(ClibLedeStat newStat);

    public abstract int ledeSetTimer(ClibLedeTimer newTimer);

    /**
     * timerId names a lamp timer to remove from this device.
     */
    public abstract int ledeDelTimer(int timerId);
}
