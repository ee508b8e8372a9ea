package com.ixnezo.wukit.clibinterface;

/**
 * A timer that switches on at hour:minute and off again duration minutes later, across midnight
 * if need be.
 */
public class ClibPeriodTimer extends ClibBaseTimer
{
    /**
     * Example: 23:30 with duration 90 switches off at 01:00 the next day.
     */
    public short duration;
}
