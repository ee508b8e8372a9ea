package com.ixnezo.wukit.kitapis;

import com.ixnezo.wukit.clibinterface.ClibElecInfo;

/**
 * Energy metering of a device, addressed by its handle. Times are minutes after midnight.
 */
public interface KitElecApi
{
    /**
     * null when the handle has no device or the device does not meter energy.
     */
    ClibElecInfo elecGetInfo(int devId);

    /**
     * Example: 480 and 1320 set the peak to 08:00 to 22:00.
     */
    int elecSetPeakTime(int devId, short startTime, short endTime);

    int elecSetValleyTime(int devId, short startTime, short endTime);

    int elecSetPeakPrice(int devId, int elecPrice);

    int elecSetValleyPrice(int devId, int elecPrice);

    int elecRefresh(int devId);

    /**
     * Starts the period count (period_elec) again from zero.
     */
    int elecClear(int devId);
}
