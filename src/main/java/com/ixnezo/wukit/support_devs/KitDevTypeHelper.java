package com.ixnezo.wukit.support_devs;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibUser;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;

/**
 * Tells which device types a kit serves and makes the device object for a logged-in handle.
 * Types are the sub_type and ext_type that a device reports.
 */
public abstract class KitDevTypeHelper
{
    /** The device has not reported its type yet. */
    public static final int SUB_TYPE_UNKNOWN = 0;
    /**
     * The sub_type of the air-con plugs, plain and EH alike.
     */
    public static final int SUB_TYPE_AIRPLUG = 30;
    public static final byte EXT_TYPE_WUKONG = 1;
    /** The air-con plug with TV and set-top-box remotes and a humidity sensor. */
    public static final byte EXT_TYPE_EH_WUKONG = 7;

    public abstract boolean isSupportType(int subType, byte extType);

    /**
     * Only sub_type counts; extType is ignored here.
     */
    public boolean isUnkownType(int subType, byte extType)
    {
        return subType == SUB_TYPE_UNKNOWN;
    }

    /**
     * null when the type is not served.
     */
    public abstract BaseWifiDev generateDev(int handle, int subType, byte extType);

    /**
     * The current common info of the handle, or null when the type is not served or the handle
     * is unknown.
     */
    public BaseWifiDevInfo getDevInfo(int handle, int subType, byte extType)
    {
        // The type check comes first, so an unserved type never reaches the native call.
        if (!isSupportType(subType, extType)) {
            return null;
        }
        // Read anew on every call; null means the native library knows no user for the handle.
        ClibUser user = CLib.ClSdkGetUserInfo(handle);
        if (user == null) {
            return null;
        }
        BaseWifiDevInfo info = new BaseWifiDevInfo();
        info.commonInfo = user;
        return info;
    }
}
