package com.ixnezo.wukit.clibinterface;

/**
 * Energy counted since begin_time (seconds since the epoch), in Wh.
 */
public class ClibElecItem
{
    /**
     * Example: elec 1500 is 1.5 kWh counted since begin_time.
     */
    public int elec;
    public int begin_time;
}
