package com.ixnezo.wukit.support_devs.tb_pump;

import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.support_devs.KitDevTypeHelper;

/**
 * This kit has no pump device class (nor its native calls), so the helper serves no type.
 */
public class KitTbTypeHelper extends KitDevTypeHelper
{
    private static KitTbTypeHelper _instance = null;

    public static KitTbTypeHelper getInstance()
    {
        if (_instance == null) {
            _instance = new KitTbTypeHelper();
        }
        return _instance;
    }

    private KitTbTypeHelper()
    {
    }

    @Override
    public boolean isSupportType(int subType, byte extType)
    {
        // Always false, so no handle is ever given a pump device.
        return false;
    }

    @Override
    public BaseWifiDev generateDev(int handle, int subType, byte extType)
    {
        // Never makes a device, whatever the type, in line with isSupportType.
        return null;
    }
}
