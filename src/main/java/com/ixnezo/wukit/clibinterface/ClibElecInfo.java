package com.ixnezo.wukit.clibinterface;

/**
 * Power and energy of a metering device: the current power (in mW and in W), energy since the
 * counter started (total_elec), since the last clear (period_elec) and since the last switch-on
 * (last_on_elec), the tariff settings and the energy per day.
 */
public class ClibElecInfo
{
    /**
     * The same power twice: 1500000 here goes with 1500 in cur_power.
     */
    public int cur_milli_power;
    public int cur_power;
    public ClibElecItem total_elec;
    public ClibElecItem period_elec;
    public ClibElecItem last_on_elec;
    public ClibElecStat elec_stat_info;
    public ClibElecDaysInfo elec_days_info;
}
