/*
 * Adds the EH plug's remote-control calls to the inherited air-con plug calls. Each int method
 * passes the inherited handle with its arguments to the matching native call and maps the status
 * through KitRs.clibRsMap, while the two getters return the native library's objects unmapped.
 * EhAirplugKit reaches these methods once a handle resolves to an EhAirplugDev.
 */
package com.ixnezo.wukit.support_devs.eh_wk;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;
import com.ixnezo.wukit.kits.KitRs;
import com.ixnezo.wukit.support_devs.wukong.AirplugDev;

/**
 * The EH air-con plug: an air-con plug that also works a TV and a set-top box by IR, and measures
 * humidity. dId names the remote (ClibRcInfo.d_id).
 */
public class EhAirplugDev extends AirplugDev
{
    public EhAirplugDev(int handle, BaseWifiDevInfo devInfo)
    {
        super(handle, devInfo);
    }

    public ClibEhAirplugInfo ehacGetInfo()
    {
        return CLib.ClEhGetInfo(handle);
    }

    /**
     * Returning 0 only means the pairing started; its outcome arrives later as events 302, 303,
     * 305, 307 or 310.
     */
    public int ehacStartPair(byte dId, int timeoutSec)
    {
        return KitRs.clibRsMap(CLib.ClEhStartPair(handle, dId, timeoutSec));
    }

    public int ehacStopPair(byte dId)
    {
        return KitRs.clibRsMap(CLib.ClEhStopPair(handle, dId));
    }

    public ClibRcPairStat ehacGetPairStat()
    {
        return CLib.ClEhGetPairStat(handle);
    }

    /**
     * keyId is the key that ehacGetPairStat recommended and the user has just pressed.
     */
    public int ehacPairNext(byte dId, short keyId, int timeoutSec)
    {
        return KitRs.clibRsMap(CLib.ClEhPairNext(handle, dId, keyId, timeoutSec));
    }

    /**
     * keyId is an ordinal of TV_KEY_ID or STB_KEY_ID, whichever matches the remote that dId names.
     */
    public int ehacCtrlKey(byte dId, short keyId)
    {
        return KitRs.clibRsMap(CLib.ClEhCtrlKey(handle, dId, keyId));
    }

    /**
     * The result comes later: event 311 when the key is learned, or 310 and then 402 when it is
     * not.
     */
    public int ehacStartKeyLearning(byte dId, short keyId)
    {
        return KitRs.clibRsMap(CLib.ClEhStartLearn(handle, dId, keyId));
    }
}
