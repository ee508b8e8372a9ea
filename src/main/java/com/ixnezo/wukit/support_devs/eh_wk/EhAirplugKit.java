/*
 * Kit-level entry point for the EH plug's TV and set-top-box remotes. It inherits every air-con,
 * timer and meter call from AirplugKit. Each ehac method takes a device handle, resolves it
 * through getEhDev and forwards the rest of the arguments to the EhAirplugDev. A failed lookup
 * gives the kit code from an IntParam in the int methods, and null in the getters.
 */
package com.ixnezo.wukit.support_devs.eh_wk;

import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.ixnezo.wukit.user.KitUserManager;
import com.ixnezo.wukit.utils.IntParam;

/**
 * The EH air-con plug kit: the air-con plug kit plus the plug's TV and set-top-box remotes.
 * Pairing a remote: 308 press a key on the remote, 309 recognising it, 302 progress, then 307
 * (press the key ehacGetPairStat names, and call ehacPairNext), 303 matched, or 305 failed; 310
 * when no key came in time. Learning a key: 308, 309, then 311 learned, or 310 and 402 failed.
 */
public class EhAirplugKit extends AirplugKit
{
    private static EhAirplugKit instance = null;

    /**
     * Created on first call, separately from AirplugKit.getInstance(), which builds a plain
     * AirplugKit. Each kit object that gets built runs BaseKit's constructor and adds its own
     * registration of the device-update handler.
     */
    public static EhAirplugKit getInstance_2()
    {
        if (instance == null) {
            instance = new EhAirplugKit();
        }
        return instance;
    }

    private EhAirplugKit()
    {
    }

    /**
     * ret is set to 0 first, so a reused IntParam never carries an old code. It then becomes -5
     * when no device holds the handle, or -2 when the device is not an EH plug, and a plain
     * AirplugDev counts as not an EH plug.
     */
    private EhAirplugDev getEhDev(int devId, IntParam ret)
    {
        ret.setValue(0);
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devId);
        if (null == dev) {
            ret.setValue(-5);
        } else if (!(dev instanceof EhAirplugDev)) {
            ret.setValue(-2);
        } else {
            return (EhAirplugDev) dev;
        }
        return null;
    }

    public ClibEhAirplugInfo ehacGetInfo(int devId)
    {
        // Getters pass a throwaway IntParam, because a null result already stands for either
        // failure.
        EhAirplugDev dev = getEhDev(devId, IntParam.valueOf(0));
        return null != dev ? dev.ehacGetInfo() : null;
    }

    public int ehacStartPair(int devId, byte dId, int timeoutSec)
    {
        IntParam ret = IntParam.valueOf(0);
        EhAirplugDev dev = getEhDev(devId, ret);
        // Example: a plain air-con plug's handle makes getEhDev return null with ret at -2, so -2
        // comes back and no native call is made.
        return null != dev ? dev.ehacStartPair(dId, timeoutSec) : ret.getValue();
    }

    public int ehacStopPair(int devId, byte dId)
    {
        IntParam ret = IntParam.valueOf(0);
        EhAirplugDev dev = getEhDev(devId, ret);
        return null != dev ? dev.ehacStopPair(dId) : ret.getValue();
    }

    public ClibRcPairStat ehacGetPairStat(int devId)
    {
        EhAirplugDev dev = getEhDev(devId, IntParam.valueOf(0));
        // null for an unknown handle, for a device that is not an EH plug, or when the native
        // library itself returns null.
        return null != dev ? dev.ehacGetPairStat() : null;
    }

    public int ehacPairNext(int devId, byte dId, short keyId, int timeoutSec)
    {
        IntParam ret = IntParam.valueOf(0);
        EhAirplugDev dev = getEhDev(devId, ret);
        // Call this after event 307, once the user has pressed the key that ehacGetPairStat named.
        return null != dev ? dev.ehacPairNext(dId, keyId, timeoutSec) : ret.getValue();
    }

    public int ehacCtrlKey(int devId, byte dId, short keyId)
    {
        IntParam ret = IntParam.valueOf(0);
        EhAirplugDev dev = getEhDev(devId, ret);
        // Sends the key's IR code through the remote named by dId. An unknown handle gives -5
        // before any native call is made.
        return null != dev ? dev.ehacCtrlKey(dId, keyId) : ret.getValue();
    }

    public int ehacStartKeyLearning(int devId, byte dId, short keyId)
    {
        IntParam ret = IntParam.valueOf(0);
        EhAirplugDev dev = getEhDev(devId, ret);
        // Learning events come on the same handle, so a handler registered for 300-499 on devId
        // hears both the progress and the failure.
        return null != dev ? dev.ehacStartKeyLearning(dId, keyId) : ret.getValue();
    }
}
