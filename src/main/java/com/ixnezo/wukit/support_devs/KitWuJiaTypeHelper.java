package com.ixnezo.wukit.support_devs;

import com.ixnezo.wukit.support_devs.eh_wk.KitEhAirplugTypeHelper;

/**
 * The WuJia kit serves every device this kit has a device class for: the air-con plugs.
 */
public class KitWuJiaTypeHelper extends KitEhAirplugTypeHelper
{
    private static KitWuJiaTypeHelper _instance = null;

    /**
     * A separate singleton from KitEhAirplugTypeHelper.getInstance(), though both serve the same
     * types.
     */
    public static KitWuJiaTypeHelper getInstance()
    {
        if (_instance == null) {
            _instance = new KitWuJiaTypeHelper();
        }
        return _instance;
    }

    private KitWuJiaTypeHelper()
    {
    }
}
