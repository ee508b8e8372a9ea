/*
 * Pairs login credentials with the devices reached through one user handle. updateUserInfo fetches
 * fresh user info from CLib and rejects known but unsupported device types. It then creates the
 * single device on its first success, or refreshes that device's info on later calls; getDev reads
 * the first device.
 */
package com.ixnezo.wukit.user;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibUser;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devdata.BaseWifiDevInfo;
import com.ixnezo.wukit.utils.KitShareData;

import java.util.ArrayList;

public class KitUser
{
    public KitUser(String username, String passwd)
    {
        userInfo.username = username;
        userInfo.passwd = passwd;
        devs = new ArrayList<BaseWifiDev>();
    }

    public ClibUser userInfo = new ClibUser();
    public ArrayList<BaseWifiDev> devs;

    public BaseWifiDev getDev()
    {
        if (devs == null || devs.size() <= 0) {return null;}
        return devs.get(0);
    }

    /**
     * Returns 0 on success, -1 when CLib or the type helper yields null, and -2 for a known but
     * unsupported type.
     */
    public int updateUserInfo()
    {
        ClibUser user_info = CLib.ClSdkGetUserInfo(userInfo.user_handle);
        if(user_info == null)
            return -1;
        // Replaces the whole ClibUser object, so the username and password set in the constructor
        // survive only if the returned object carries them.
        userInfo = user_info;
        // Unknown types pass this check; only a type that is known and not supported returns -2.
        if(!KitShareData.devTypeHelper.isUnkownType(userInfo.sub_type, userInfo.ext_type) &&
            !KitShareData.devTypeHelper.isSupportType(userInfo.sub_type, userInfo.ext_type))
        {
            return -2;
        }
        if(devs.size() == 0)
        {
            BaseWifiDev dev = KitShareData.devTypeHelper.generateDev(userInfo.user_handle, userInfo.sub_type, userInfo.ext_type);
            if(dev != null)
            {
                devs.add(dev);
            }
            else
            {
                return -1;
            }
        }
        else
        {
            BaseWifiDevInfo dev_info = KitShareData.devTypeHelper.getDevInfo(userInfo.user_handle, userInfo.sub_type, userInfo.ext_type);
            if(dev_info!= null)
            {
                devs.get(0).setDevInfo(dev_info);
            }
            else
            {
                return -1;
            }
        }


        return 0;
    }
}
