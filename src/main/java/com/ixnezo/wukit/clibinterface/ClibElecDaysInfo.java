package com.ixnezo.wukit.clibinterface;

/**
 * Energy per day in units of 0.01 kWh: elec_data[0] is the day starting at nearest_data_time
 * (seconds since the epoch), elec_data[i] the day i days before it.
 */
public class ClibElecDaysInfo
{
    public short days_count;
    public int nearest_data_time;
    /**
     * Example: elec_data[1] = 250 means 2.5 kWh on the day before nearest_data_time.
     */
    public short[] elec_data;
}
