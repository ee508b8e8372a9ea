package com.ixnezo.wukit.support_devs.tb_pump;

import com.ixnezo.wukit.kits.BaseKit;

/**
 * The pump kit: the common kit functions only, as this kit has no pump device class.
 */
public class TbPumpKit extends BaseKit
{
    private static TbPumpKit instance = null;

    public static TbPumpKit getInstance()
    {
        if (instance == null) {
            instance = new TbPumpKit();
        }
        return instance;
    }

    /**
     * Construction still registers BaseKit's updater for events 0-99, as for every kit.
     */
    private TbPumpKit()
    {
    }
}
