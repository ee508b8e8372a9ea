/*
 * Holds a snapshot of one probed LAN device, copied from a ClibLanDevInfo at construction and
 * refreshed in place by update.
 */
package com.ixnezo.wukit.user;

import com.ixnezo.wukit.clibinterface.ClibLanDevInfo;

public class KitLanDev
{
    public byte is_upgrading;
    public int dev_run_mode;
    public int dev_type;
    public byte ext_type;
    public long dev_sn;
    public int handle;
    public KitLanDev(ClibLanDevInfo probe_dev)
    {
        update(probe_dev);
    }

    /**
     * Matches on handle alone, so two infos with equal handles match even if their serial or type
     * differ.
     */
    public boolean isSameDev(ClibLanDevInfo dev)
    {
        return handle == dev.handle;
    }
    public void update(ClibLanDevInfo probe_dev)
    {
        handle = probe_dev.handle;
        dev_sn = probe_dev.dev_sn;
        dev_type = probe_dev.dev_type;
        ext_type = probe_dev.ext_type;
        dev_run_mode = probe_dev.dev_run_mode;
        is_upgrading = probe_dev.is_upgrading;
    }
}
