/*
 * Keeps one process-wide registry of KitUser objects and the latest list of probed LAN devices.
 * Users are added by username, and looked up, updated or removed by username or user handle;
 * findDev searches the devices of every user. updateProbeDevs refreshes the LAN list from CLib,
 * and getProbeDevs hands out the list object itself.
 */
package com.ixnezo.wukit.user;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibLanDevInfo;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.utils.KitShareData;

import java.util.ArrayList;

public class KitUserManager
{
    private ArrayList<KitUser> users;
    private static KitUserManager _instance = null;
    private ArrayList<KitLanDev> lanDevs;

    /**
     * Lazy and unsynchronized; the constructor is public too, so other instances can exist beside
     * this one.
     */
    public static KitUserManager getInstance() {
        if (_instance == null) {
            _instance = new KitUserManager();
        }
        return _instance;
    }
    public KitUserManager()
    {
        users = new ArrayList<KitUser>();
        lanDevs = new ArrayList<KitLanDev>();
    }

    /**
     * Returns -3 if the username is already registered, else 0; duplicates are checked by username
     * only, not by handle.
     */
    public int addUser(String username, String passwd)
    {
        if(findUser(username) != null)
        {
            return -3;
        }
        KitUser user = new KitUser(username, passwd);
        users.add(user);
        return 0;
    }

    public ArrayList<KitUser> getAllUser()
    {
        return users;
    }

    public int delUser(String username)
    {
        // Removing inside the for-each works only because the method returns at once; looping on
        // would throw ConcurrentModificationException.
        for(KitUser u:users)
        {
            if(u.userInfo.username.equals(username))
            {
                users.remove(u);
                return 0;
            }
        }
        return -5;
    }

    public int delUser(int user_handle)
    {
        for(KitUser u:users)
        {
            if(u.userInfo.user_handle == user_handle)
            {
                users.remove(u);
                return 0;
            }
        }
        return -5;

    }
    /**
     * Returns the first match in user order, then device order, or null if none match.
     */
    public BaseWifiDev findDev(int dev_handle)
    {
        for(KitUser u : users)
        {
            for(BaseWifiDev d : u.devs)
            {
                if(d.isMe(dev_handle))
                {
                    return d;
                }
            }
        }
        return null;
    }

    public KitUser findUser(int user_handle)
    {
        for (KitUser u:users)
        {
            if(u.userInfo.user_handle == user_handle)
            {
                return u;
            }
        }
        return null;
    }

    public KitUser findUser(String username)
    {
        for (KitUser u:users)
        {
            if(u.userInfo.username.equals(username))
            {
                return u;
            }
        }
        return null;
    }

    public void updateProbeDevs()
    {
        ClibLanDevInfo[] dev_infos = CLib.ClGetProbeListV2();
        if(dev_infos == null || dev_infos.length ==0)
        {
            lanDevs.clear();
        }
        else
        {
            // A non-empty probe result swaps in a new filtered list, so a caller holding the old
            // list keeps the old contents. An empty or null result clears the old list in place
            // instead.
            ArrayList<KitLanDev> list = new ArrayList<KitLanDev>();
            for(ClibLanDevInfo d:dev_infos)
            {
                if(KitShareData.devTypeHelper.isSupportType(d.dev_type, d.ext_type))
                {
                    list.add(new KitLanDev(d));
                }
            }
            lanDevs = list;
        }

    }

    public ArrayList<KitLanDev> getProbeDevs()
    {
        return lanDevs;
    }

    /**
     * -5 means no user has this handle; other codes come from KitUser.updateUserInfo.
     */
    public int updateUser(int user_handle)
    {
        KitUser u = findUser(user_handle);
        if(u!=null)
            return u.updateUserInfo();
        else
            return -5;
    }

    public int[] getAllUserHandle()
    {
        int[] handles = new int[users.size()];
        for(int i = 0; i < users.size(); i++)
        {
            handles[i] = users.get(i).userInfo.user_handle;
        }
        return handles;
    }


}
