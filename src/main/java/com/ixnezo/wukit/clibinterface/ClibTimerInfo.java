package com.ixnezo.wukit.clibinterface;

import java.util.ArrayList;

/**
 * The timers of one device; when is_support_period_timer is set every entry is a ClibPeriodTimer.
 */
public class ClibTimerInfo
{
    /**
     * Starts as an empty list rather than null; empty means no timers.
     */
    public ArrayList<ClibBaseTimer> timers = new ArrayList<ClibBaseTimer>();
    /**
     * Check it before casting entries to ClibPeriodTimer.
     */
    public boolean is_support_period_timer;
}
