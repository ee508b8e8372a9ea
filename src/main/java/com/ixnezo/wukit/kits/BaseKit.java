package com.ixnezo.wukit.kits;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.kits.clibevent.SdkEventDispatcher;
import com.ixnezo.wukit.user.KitLanDev;
import com.ixnezo.wukit.user.KitUser;
import com.ixnezo.wukit.user.KitUserManager;

import java.util.ArrayList;

/**
 * What every kit offers: event registration, smart config, and logging devices in and out.
 * Events: 0-99 device and login (2 login failed, 3 default password still set, 4 device info
 * changed, 5 password changed, 6 password change failed), 300-399 IR matching and learning,
 * 400-499 learning failure, 1000000-1000099 smart config (1000001 a device joined, with its LAN
 * handle; 1000002 no device joined in time). They arrive on the main thread.
 */
public abstract class BaseKit
{
    /**
     * Registered first, so a device's info is up to date before any screen hears of its event.
     */
    private final WukitEventHandler userUpdater = new WukitEventHandler() {
        // Runs for every event 0-99 on any handle, so a failed login also refreshes the user.
        @Override
        public void callback(int event, int obj_handle, int err_no) {
            KitUserManager.getInstance().updateUser(obj_handle);
        }
    };

    protected BaseKit()
    {
        // Each kit object registers its own updater, so with several kits updateUser runs once per
        // kit for each event.
        SdkEventDispatcher.getInstance().register(0, 99, 0, userUpdater);
    }

    /**
     * Handle 0 receives the events of every handle.
     */
    public void registerEvent(int begin, int end, int handle, WukitEventHandler handler)
    {
        // Ranges include both ends; registering the same handler twice delivers each event to it
        // twice.
        SdkEventDispatcher.getInstance().register(begin, end, handle, handler);
    }

    public void unRegisterEvent(WukitEventHandler handler)
    {
        SdkEventDispatcher.getInstance().unregister(handler);
    }

    public void unRegisterEvent(int begin, int end, int handle, WukitEventHandler handler)
    {
        SdkEventDispatcher.getInstance().unregister(begin, end, handle, handler);
    }

    /**
     * Sends the Wi-Fi credentials to devices waiting for configuration, for timeoutSec seconds.
     */
    public int startSmartConfig(String ssid, String pwd, int mode, int timeoutSec)
    {
        // Returns at once; a joined device comes as event 1000001, a timeout as 1000002.
        return KitRs.clibRsMap(CLib.ClSmartConfigStart(ssid, pwd, mode, timeoutSec));
    }

    public int stopSmartConfig()
    {
        return KitRs.clibRsMap(CLib.ClSmartConfigStop());
    }

    /**
     * Probes the LAN again and returns the supported devices found.
     */
    public ArrayList<KitLanDev> getLanDevInfo()
    {
        // Probes first, so the list reflects the LAN now rather than the last probe.
        KitUserManager.getInstance().updateProbeDevs();
        return KitUserManager.getInstance().getProbeDevs();
    }

    /**
     * Logs in to the device with this serial number; returns its handle, or a negative code. The
     * result of the log-in comes later as an event on that handle.
     */
    public int addDev(String devSn, String pwd)
    {
        KitUserManager manager = KitUserManager.getInstance();
        // The account is recorded before logging in; a negative result ends here with no login
        // attempted.
        int ret = manager.addUser(devSn, pwd);
        if (ret < 0) {
            return ret;
        }
        // Mapped at once, so a failure returns a kit code.
        int handle = KitRs.clibRsMap(CLib.ClUserLogin(devSn, pwd));
        if (handle < 0) {
            // Undoes addUser, so a failed login leaves no entry behind.
            manager.delUser(devSn);
            return handle;
        }
        KitUser user = manager.findUser(devSn);
        // The handle is stored before updateUser, which looks the user up by that handle.
        user.userInfo.user_handle = handle;
        manager.updateUser(handle);
        return handle;
    }

    public int delDev(int handle)
    {
        // The logout result is ignored; only delUser's result is returned.
        CLib.ClUserLogout(handle);
        return KitUserManager.getInstance().delUser(handle);
    }

    /**
     * The answer comes as event 5 (changed) or 6 (failed).
     */
    public int modPasswd(int handle, String pwd)
    {
        // The return value only says whether the request was taken; the outcome comes by event.
        return KitRs.clibRsMap(CLib.ClUserModifyPassword(handle, pwd));
    }
}
