package com.ixnezo.wukit.kitapis;

import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;

/**
 * Timers of a device, addressed by its handle. Changes are confirmed by event 4 (device info
 * changed).
 */
public interface KitTimerApi
{
    ClibTimerInfo timerGetInfo(int devId);

    int timerSet(int devId, ClibBaseTimer timer);

    /**
     * id is the timer's own id from ClibBaseTimer, not its position in the list.
     */
    int timerDelete(int devId, byte id);

    int timerRefresh(int devId);
}
