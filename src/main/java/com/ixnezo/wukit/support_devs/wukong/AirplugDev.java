/*
 * Wraps the native air-con plug calls for one logged-in handle. Each setter passes the handle to
 * its CLib call and maps the status with KitRs.clibRsMap, so callers see kit codes such as -4 or
 * -5, while the three getters hand back the native library's objects unmapped. AirplugKit reaches
 * these methods after it resolves a handle, and EhAirplugDev extends the class for the EH plug.
 */
package com.ixnezo.wukit.support_devs.wukong;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devapi.DevElecApi;
import com.ixnezo.wukit.devapi.DevTimerApi;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;
import com.ixnezo.wukit.kits.KitRs;

/**
 * An air-con plug: it drives the air conditioner by IR (once its code is matched), and has timers
 * and an energy meter.
 */
public class AirplugDev extends BaseWifiDev implements DevTimerApi, DevElecApi
{
    public AirplugDev(int handle, BaseWifiDevInfo devInfo)
    {
        super(handle, devInfo);
    }

    public ClibAirPlugInfo acGetInfo()
    {
        return CLib.ClAcGetInfo(handle);
    }

    /**
     * Returns as soon as the command is accepted; acGetInfo shows the new state once the device
     * confirms it with event 4.
     */
    public int acSetPower(boolean onoff)
    {
        return KitRs.clibRsMap(CLib.ClAcCtrlPower(handle, onoff));
    }

    /**
     * mode uses the ClibAirPlugInfo codes. Example: 1 asks for cooling and 4 for heating.
     */
    public int acSetMode(byte mode)
    {
        return KitRs.clibRsMap(CLib.ClAcCtrlMode(handle, mode));
    }

    public int acSetTemp(byte temp)
    {
        return KitRs.clibRsMap(CLib.ClAcCtrlTemp(handle, temp));
    }

    /**
     * wind is 0 auto, 1 strong, 2 mid or 3 weak, as in AirWorkStat.wind.
     */
    public int acSetWindGear(byte wind)
    {
        return KitRs.clibRsMap(CLib.ClAcCtrlWind(handle, wind));
    }

    /**
     * 0 keeps the louvres fixed and any other value makes them swing.
     */
    public int acSetWindDirection(byte direction)
    {
        return KitRs.clibRsMap(CLib.ClAcCtrlDirect(handle, direction));
    }

    /**
     * Progress comes as event 302 with the percentage in err_no and ends with 303 or 305;
     * afterwards, is_match_code and last_match_info in acGetInfo describe the match.
     */
    public int acStartCodeMatch(int timeoutSec)
    {
        return KitRs.clibRsMap(CLib.ClAcStartCodeMatch(handle, timeoutSec));
    }

    @Override
    public ClibTimerInfo timerGetInfo()
    {
        return CLib.ClTimerGetInfo(handle);
    }

    @Override
    public int timerSet(ClibBaseTimer timer)
    {
        // A timer whose id is 0 asks the device to create a new one; any other id picks the
        // existing timer to change.
        return KitRs.clibRsMap(CLib.ClTimerSet(handle, timer));
    }

    @Override
    public int timerDelete(byte id)
    {
        // id is a ClibBaseTimer.id taken from the list that timerGetInfo returns.
        return KitRs.clibRsMap(CLib.ClTimerDel(handle, id));
    }

    @Override
    public int timerRefresh()
    {
        // Read the list again with timerGetInfo once event 4 reports that the device info changed.
        return KitRs.clibRsMap(CLib.ClTimerRefresh(handle));
    }

    @Override
    public ClibElecInfo elecGetInfo()
    {
        return CLib.ClElecGetInfo(handle);
    }

    @Override
    public int elecSetPeakTime(short startTime, short endTime)
    {
        // Both times are minutes after midnight, so 8:00 to 22:00 is passed as 480 to 1320.
        return KitRs.clibRsMap(CLib.ClElecSetPeakTime(handle, startTime, endTime));
    }

    @Override
    public int elecSetValleyTime(short startTime, short endTime)
    {
        // Uses the same minute units as the peak period.
        return KitRs.clibRsMap(CLib.ClElecSetValleyTime(handle, startTime, endTime));
    }

    @Override
    public int elecSetPeakPrice(int elecPrice)
    {
        return KitRs.clibRsMap(CLib.ClElecSetPeakPrice(handle, elecPrice));
    }

    @Override
    public int elecSetValleyPrice(int elecPrice)
    {
        return KitRs.clibRsMap(CLib.ClElecSetValleyPrice(handle, elecPrice));
    }

    @Override
    public int elecRefresh()
    {
        return KitRs.clibRsMap(CLib.ClElecRefresh(handle));
    }

    @Override
    public int elecClear()
    {
        // Restarts the period_elec count; total_elec keeps counting from when the counter started.
        return KitRs.clibRsMap(CLib.ClElecClear(handle));
    }
}
