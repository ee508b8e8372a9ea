/*
 * Energy metering of one device object; AirplugKit finds the device by handle and forwards each
 * KitElecApi call here.
 */
package com.ixnezo.wukit.devapi;

import com.ixnezo.wukit.clibinterface.ClibElecInfo;

/**
 * A device that meters energy.
 */
public interface DevElecApi
{
    ClibElecInfo elecGetInfo();

    int elecSetPeakTime(short startTime, short endTime);

    int elecSetValleyTime(short startTime, short endTime);

    int elecSetPeakPrice(int elecPrice);

    int elecSetValleyPrice(int elecPrice);

    int elecRefresh();

    int elecClear();
}
