/*
 * Maps a device handle to a DevType by reading the ext_type byte of the device found in the shared
 * user manager, through a lazily created single instance. Only DEV_WUKONG_EH and DEV_WUKONG are
 * ever returned.
 */
package com.weltenia.smarthome.utils;

import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.support_devs.KitDevTypeHelper;
import com.ixnezo.wukit.utils.KitShareData;

public class DevTypeUtil {

    public enum DevType {DEV_WUKONG, DEV_WUNENG, DEV_MAX, DEV_WUKONG_EH}

    private static DevTypeUtil _instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static DevTypeUtil getInstance() {
        if (_instance == null)
            _instance = new DevTypeUtil();
        return _instance;
    }

    private DevTypeUtil() {
    }

    public DevType getDevType(int handle) {
        BaseWifiDev baseWifiDev = KitShareData.userManager.findDev(handle);
        DevType devType;
        // An unknown handle falls back to DEV_WUKONG, the same as any ext_type other than EH_WUKONG.
        if (null == baseWifiDev) {
            devType = DevType.DEV_WUKONG;
        } else {
            byte ext_type = baseWifiDev.getDevInfo().commonInfo.ext_type;
            switch (ext_type) {
                case KitDevTypeHelper.EXT_TYPE_EH_WUKONG:
                    devType = DevType.DEV_WUKONG_EH;
                    break;
                default:
                    devType = DevType.DEV_WUKONG;
                    break;
            }
        }
        return devType;
    }

}
