package com.ixnezo.wukit.clibinterface;

/**
 * One device found on the LAN by probing.
 */
public class ClibLanDevInfo
{
    public int handle;
    /**
     * A long holds serial numbers beyond the int range.
     */
    public long dev_sn;
    public int dev_type;
    public byte ext_type;
    public int dev_run_mode;
    public byte is_upgrading;
}
