/*
 * Timers of one device object; AirplugKit finds the device by handle and forwards each KitTimerApi
 * call here.
 */
package com.ixnezo.wukit.devapi;

import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;

/**
 * A device with timers.
 */
public interface DevTimerApi
{
    ClibTimerInfo timerGetInfo();

    int timerSet(ClibBaseTimer timer);

    int timerDelete(byte id);

    int timerRefresh();
}
