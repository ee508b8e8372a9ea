/*
 * Decides which devices the air-con kits serve and builds their device objects. Any device
 * reporting sub_type 30 is accepted. ext_type 7 becomes an EhAirplugDev, and every other ext_type
 * is left to KitAirplugTypeHelper.
 */
package com.ixnezo.wukit.support_devs.eh_wk;

import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;
import com.ixnezo.wukit.support_devs.wukong.KitAirplugTypeHelper;

/**
 * Serves the EH air-con plug and the plain one.
 */
public class KitEhAirplugTypeHelper extends KitAirplugTypeHelper
{
    private static KitEhAirplugTypeHelper _instance = null;

    public static KitEhAirplugTypeHelper getInstance()
    {
        if (_instance == null) {
            _instance = new KitEhAirplugTypeHelper();
        }
        return _instance;
    }

    /**
     * Protected so that KitWuJiaTypeHelper can extend the class; that subclass keeps its own
     * singleton.
     */
    protected KitEhAirplugTypeHelper()
    {
    }

    @Override
    public boolean isSupportType(int subType, byte extType)
    {
        return subType == SUB_TYPE_AIRPLUG;
    }

    @Override
    public BaseWifiDev generateDev(int handle, int subType, byte extType)
    {
        // Example: ext_type 1 goes to the parent class's builder, and only ext_type 7 is built
        // here.
        if (extType != EXT_TYPE_EH_WUKONG) {
            return super.generateDev(handle, subType, extType);
        }
        // getDevInfo checks the type again and returns null when the native library has no user
        // for the handle, so in that case no device object is made.
        BaseWifiDevInfo info = getDevInfo(handle, subType, extType);
        if (info == null) {
            return null;
        }
        return new EhAirplugDev(handle, info);
    }
}
