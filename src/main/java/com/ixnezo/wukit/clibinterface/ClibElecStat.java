package com.ixnezo.wukit.clibinterface;

/**
 * The tariff settings: peak and valley periods (minutes after midnight) and their prices.
 */
public class ClibElecStat
{
    /**
     * Example: 480 is 08:00 and 1320 is 22:00.
     */
    public short peak_begin;
    public short peak_end;
    public short valley_begin;
    public short valley_end;
    public int peak_price;
    public int valley_price;
}
