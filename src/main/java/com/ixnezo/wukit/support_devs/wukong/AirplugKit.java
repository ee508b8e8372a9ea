/*
 * Kit-level front end for air-con plugs. Each public call takes a device handle, finds the device
 * through KitUserManager, checks that it offers the API the call needs, and forwards the remaining
 * arguments. Three lookups follow one pattern: getAirplugDev for air-con control, getTimerObj for
 * DevTimerApi and getElecObj for DevElecApi. As a result, timer and meter calls accept any device
 * class that implements those interfaces, not only AirplugDev. Failed lookups report through an
 * IntParam: int methods return its code and object getters return null. Further methods are
 * inherited from StmUpgradeKit.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devapi.DevElecApi;
import com.ixnezo.wukit.devapi.DevTimerApi;
import com.ixnezo.wukit.kitapis.KitElecApi;
import com.ixnezo.wukit.kitapis.KitTimerApi;
import com.ixnezo.wukit.kits.StmUpgradeKit;
import com.ixnezo.wukit.user.KitUserManager;
import com.ixnezo.wukit.utils.IntParam;

/**
 * The air-con plug kit. Calls are routed by handle to the device; a handle with no device gives
 * -5 (or null), a device of another kind -2. Setters answer at once; the device confirms with
 * event 4. Code matching reports 302 (progress, err_no = percent), then 303 (matched) or 305
 * (failed).
 */
public class AirplugKit extends StmUpgradeKit implements KitTimerApi, KitElecApi
{
    /**
     * Holds only an object of this exact class; EhAirplugKit keeps its own instance, so
     * getInstance never returns the EH kit.
     */
    private static AirplugKit instance = null;

    /**
     * Created on first call; the implicit BaseKit constructor then registers the device-update
     * handler for events 0-99.
     */
    public static AirplugKit getInstance()
    {
        if (instance == null) {
            instance = new AirplugKit();
        }
        return instance;
    }

    /**
     * Protected so that EhAirplugKit can subclass it, while outside code goes through getInstance.
     */
    protected AirplugKit()
    {
    }

    /**
     * ret is reset to 0 first, so a reused IntParam never keeps an old code. It becomes -5 for an
     * unknown handle and -2 for a device of another kind. Example: an EhAirplugDev passes this
     * check, because it extends AirplugDev.
     */
    private AirplugDev getAirplugDev(int devId, IntParam ret)
    {
        ret.setValue(0);
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devId);
        if (null == dev) {
            ret.setValue(-5);
        } else if (!(dev instanceof AirplugDev)) {
            ret.setValue(-2);
        } else {
            return (AirplugDev) dev;
        }
        return null;
    }

    /**
     * The check is on the interface, not the class, so any device implementing DevTimerApi is
     * accepted. The codes are the same as in getAirplugDev.
     */
    private DevTimerApi getTimerObj(int devId, IntParam ret)
    {
        ret.setValue(0);
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devId);
        if (null == dev) {
            ret.setValue(-5);
        } else if (!(dev instanceof DevTimerApi)) {
            ret.setValue(-2);
        } else {
            return (DevTimerApi) dev;
        }
        return null;
    }

    /**
     * Same pattern as getTimerObj, but the device must implement DevElecApi.
     */
    private DevElecApi getElecObj(int devId, IntParam ret)
    {
        ret.setValue(0);
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devId);
        if (null == dev) {
            ret.setValue(-5);
        } else if (!(dev instanceof DevElecApi)) {
            ret.setValue(-2);
        } else {
            return (DevElecApi) dev;
        }
        return null;
    }

    public ClibAirPlugInfo acGetInfo(int devId)
    {
        // Any lookup failure gives null, and the code left in the throwaway IntParam is never
        // read.
        AirplugDev dev = getAirplugDev(devId, IntParam.valueOf(0));
        return null != dev ? dev.acGetInfo() : null;
    }

    public int acSetPower(int devId, boolean onoff)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev dev = getAirplugDev(devId, ret);
        // Example: an unknown handle returns -5 and no command reaches the native library;
        // otherwise the device's mapped result comes back.
        return null != dev ? dev.acSetPower(onoff) : ret.getValue();
    }

    /**
     * 0 auto, 1 cool, 2 dry, 3 fan, 4 heat.
     */
    public int acSetMode(int devId, byte mode)
    {
        // The value is not checked here; if the native library rejects it as an invalid parameter,
        // the caller gets -4.
        IntParam ret = IntParam.valueOf(0);
        AirplugDev dev = getAirplugDev(devId, ret);
        return null != dev ? dev.acSetMode(mode) : ret.getValue();
    }

    public int acSetTemp(int devId, byte temp)
    {
        // temp is passed through unchecked, in the unit that AirWorkStat.temp reports.
        IntParam ret = IntParam.valueOf(0);
        AirplugDev dev = getAirplugDev(devId, ret);
        return null != dev ? dev.acSetTemp(temp) : ret.getValue();
    }

    /**
     * 0 auto, 1 strong, 2 mid, 3 weak.
     */
    public int acSetWindGear(int devId, byte wind)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev dev = getAirplugDev(devId, ret);
        // Like mode, the gear value is left for the native library to validate.
        return null != dev ? dev.acSetWindGear(wind) : ret.getValue();
    }

    /**
     * 0 fixed, anything else swings.
     */
    public int acSetWindDirection(int devId, byte direction)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev dev = getAirplugDev(devId, ret);
        // The result says only whether the command was accepted; the swing state appears in
        // AirWorkStat.wind_direct after event 4.
        return null != dev ? dev.acSetWindDirection(direction) : ret.getValue();
    }

    public int acStartCodeMatch(int devId, int timeoutSec)
    {
        IntParam ret = IntParam.valueOf(0);
        AirplugDev dev = getAirplugDev(devId, ret);
        // Register for events 302, 303 and 305 on devId before calling, so the first progress
        // event is not missed.
        return null != dev ? dev.acStartCodeMatch(timeoutSec) : ret.getValue();
    }

    @Override
    public ClibTimerInfo timerGetInfo(int devId)
    {
        DevTimerApi subObj = getTimerObj(devId, IntParam.valueOf(0));
        // null for an unknown handle, for a device without timers, or when the native library
        // returns null.
        return null != subObj ? subObj.timerGetInfo() : null;
    }

    @Override
    public int timerSet(int devId, ClibBaseTimer timer)
    {
        IntParam ret = IntParam.valueOf(0);
        DevTimerApi subObj = getTimerObj(devId, ret);
        // timer is handed over as given; id 0 creates a new timer, and the change shows in
        // timerGetInfo after event 4.
        return null != subObj ? subObj.timerSet(timer) : ret.getValue();
    }

    @Override
    public int timerDelete(int devId, byte id)
    {
        IntParam ret = IntParam.valueOf(0);
        DevTimerApi subObj = getTimerObj(devId, ret);
        // A device that does not implement DevTimerApi gives -2 without any native call.
        return null != subObj ? subObj.timerDelete(id) : ret.getValue();
    }

    @Override
    public int timerRefresh(int devId)
    {
        IntParam ret = IntParam.valueOf(0);
        DevTimerApi subObj = getTimerObj(devId, ret);
        // Returns once the request is accepted, and the refreshed list follows with event 4.
        return null != subObj ? subObj.timerRefresh() : ret.getValue();
    }

    @Override
    public ClibElecInfo elecGetInfo(int devId)
    {
        DevElecApi elecApi = getElecObj(devId, IntParam.valueOf(0));
        // null in the same cases as timerGetInfo, but checked against DevElecApi.
        return null != elecApi ? elecApi.elecGetInfo() : null;
    }

    @Override
    public int elecSetPeakTime(int devId, short startTime, short endTime)
    {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        // Minutes after midnight: 7:30 to 11:30 is passed as 450 to 690.
        return null != elecApi ? elecApi.elecSetPeakTime(startTime, endTime) : ret.getValue();
    }

    @Override
    public int elecSetValleyTime(int devId, short startTime, short endTime)
    {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        // The same minute units as elecSetPeakTime.
        return null != elecApi ? elecApi.elecSetValleyTime(startTime, endTime) : ret.getValue();
    }

    @Override
    public int elecSetPeakPrice(int devId, int elecPrice)
    {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        // The price is passed through unchanged, and ClibElecStat.peak_price reports it back once
        // the device has stored it.
        return null != elecApi ? elecApi.elecSetPeakPrice(elecPrice) : ret.getValue();
    }

    @Override
    public int elecSetValleyPrice(int devId, int elecPrice)
    {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        // The counterpart of elecSetPeakPrice; its value reads back as ClibElecStat.valley_price.
        return null != elecApi ? elecApi.elecSetValleyPrice(elecPrice) : ret.getValue();
    }

    @Override
    public int elecRefresh(int devId)
    {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        // Read the new values with elecGetInfo once the device reports them.
        return null != elecApi ? elecApi.elecRefresh() : ret.getValue();
    }

    @Override
    public int elecClear(int devId)
    {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        // Only the period count restarts, and the result is the device's mapped status or a lookup
        // code.
        return null != elecApi ? elecApi.elecClear() : ret.getValue();
    }
}
