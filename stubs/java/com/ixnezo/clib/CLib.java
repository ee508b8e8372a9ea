/*
 * Stand-in for the vendor kit's native device library (com.ixnezo.clib.CLib, a JNI library that
 * can't be had). It loads no native code. It simulates Wi-Fi air-con plugs (SimPlug) inside the
 * JVM: smart config, log-in, password, the air conditioner's state, IR code matching, timers,
 * energy over time, and on the EH plug the TV and set-top-box remotes (pairing, keys, learning).
 *
 * Simulated hardware exists when this stand-in's factory makes it, as a real factory would:
 *   CLib.SimMakePlug(sn, eh)  a plug fresh from the factory: serial number sn (its MAC as a
 *                             48-bit number), default password 123456, not on any network until
 *                             smart config reaches it (set its field online for a plug that is
 *                             already on the home Wi-Fi). The returned SimPlug is the hardware:
 *                             the room around it and the buttons and remotes a person would use.
 *   CLib.SimSetTime(millis)   sets the wall clock the plugs run on (timers use local time).
 *   CLib.SimReset()           an empty world again: no plugs, no logins, nothing pending.
 * Time passes with SystemClock.uptimeMillis (under Robolectric the main looper's clock, which
 * idling the main looper advances), so timers fire and energy adds up as the main looper idles.
 *
 * Events reach the kit's SdkEventDispatcher, posted to the main looper as the real library's
 * callbacks are: 2 login failed, 3 default password still set, 4 device info changed, 5/6
 * password changed/failed, 302 progress (err_no = percent), 303 matched, 305 match failed, 307
 * press the next key, 308 press a key, 309 key received, 310 no key in time, 311 key learned, 402
 * learning failed, 1000001 a plug joined (obj_handle = its LAN handle), 1000002 none joined in
 * time. Results: 0 or more is success, or the negative RS_ codes below.
 */
package com.ixnezo.clib;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibLanDevInfo;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.clibinterface.ClibUser;
import com.ixnezo.wukit.kits.clibevent.SdkEventDispatcher;
import com.ixnezo.wukit.support_devs.KitDevTypeHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CLib
{
    public static final int RS_OK = 0;
    public static final int RS_ERROR = -1;
    public static final int RS_INVALID_PARAM = -2;
    public static final int RS_INVALID_HANDLE = -3;
    public static final int RS_NOT_SUPPORT = -4;

    static final String DEFAULT_PASSWD = "123456";

    static final int EV_LOGIN_FAIL = 2;
    static final int EV_DEFAULT_PASSWD = 3;
    static final int EV_INFO = 4;
    static final int EV_PASSWD_OK = 5;
    static final int EV_PASSWD_FAIL = 6;
    static final int EV_PROGRESS = 302;
    static final int EV_MATCH_OK = 303;
    static final int EV_MATCH_FAIL = 305;
    static final int EV_NEXT_KEY = 307;
    static final int EV_PRESS_KEY = 308;
    static final int EV_KEY_RECEIVED = 309;
    static final int EV_KEY_TIMEOUT = 310;
    static final int EV_LEARN_OK = 311;
    static final int EV_LEARN_FAIL = 402;
    static final int EV_CONFIG_OK = 1000001;
    static final int EV_CONFIG_FAIL = 1000002;

    /** A plug needs this long after receiving the credentials to join the Wi-Fi. */
    static final long JOIN_MS = 3000;

    /** A login: the plug is set once the plug accepted it. */
    private static class Session
    {
        int handle;
        String username;
        String passwd;
        SimPlug plug;
    }

    private static final ArrayList<SimPlug> plugs = new ArrayList<SimPlug>();
    private static final LinkedHashMap<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
    private static final ArrayList<Runnable> configTasks = new ArrayList<Runnable>();
    private static boolean configJoined;
    private static int nextHandle = 1;
    private static long clockOffset = Long.MIN_VALUE;
    private static Handler handler;

    // ---- the factory and the clock ----

    public static SimPlug SimMakePlug(long sn, boolean eh)
    {
        if (findPlug(sn) != null) {
            throw new IllegalArgumentException("a plug with serial number " + sn + " exists");
        }
        SimPlug plug = new SimPlug(sn, eh);
        plugs.add(plug);
        return plug;
    }

    /**
     * Handles keep counting, so a handle from before never names anything new.
     */
    public static void SimReset()
    {
        main().removeCallbacksAndMessages(null);
        plugs.clear();
        sessions.clear();
        configTasks.clear();
        clockOffset = Long.MIN_VALUE;
    }

    /**
     * The plugs keep what happened up to now and go on from the new time.
     */
    public static void SimSetTime(long wallMillis)
    {
        for (SimPlug p : plugs) {
            p.catchUp();
        }
        clockOffset = wallMillis - SystemClock.uptimeMillis();
        for (SimPlug p : plugs) {
            p.clockSet();
        }
    }

    static long now()
    {
        if (clockOffset == Long.MIN_VALUE) {
            clockOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
        }
        return clockOffset + SystemClock.uptimeMillis();
    }

    /** The uptime at which the wall clock shows wallMillis. */
    static long uptimeAt(long wallMillis)
    {
        return wallMillis - (now() - SystemClock.uptimeMillis());
    }

    static Handler main()
    {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    static int newHandle()
    {
        return nextHandle++;
    }

    static void fire(final int event, final int objHandle, final int errNo)
    {
        main().post(new Runnable() {
            @Override
            public void run() {
                SdkEventDispatcher.getInstance().dispatch(event, objHandle, errNo);
            }
        });
    }

    /** An event of the plug goes to every login that reached it. */
    static void fire(SimPlug plug, int event, int errNo)
    {
        for (Session s : sessions.values()) {
            if (s.plug == plug) {
                fire(event, s.handle, errNo);
            }
        }
    }

    private static SimPlug findPlug(long sn)
    {
        for (SimPlug p : plugs) {
            if (p.sn == sn) {
                return p;
            }
        }
        return null;
    }

    /** The plug reached through this handle, or null while not logged in. */
    private static SimPlug plugOf(int handle)
    {
        Session s = sessions.get(handle);
        return s == null ? null : s.plug;
    }

    private static int noPlug(int handle)
    {
        return sessions.containsKey(handle) ? RS_ERROR : RS_INVALID_HANDLE;
    }

    private static SimPlug ehPlugOf(int handle)
    {
        SimPlug p = plugOf(handle);
        return p != null && p.eh ? p : null;
    }

    private static int noEhPlug(int handle)
    {
        SimPlug p = plugOf(handle);
        return p != null ? RS_NOT_SUPPORT : noPlug(handle);
    }

    // ---- colours: h 0-360, s and l 0-100, rgb packed as 0xRRGGBB ----

    public static int ClColorHSL2RGB(float h, float s, float l)
    {
        if (h < 0 || h > 360 || s < 0 || s > 100 || l < 0 || l > 100) {
            return RS_INVALID_PARAM;
        }
        float sat = s / 100f;
        float light = l / 100f;
        float c = (1 - Math.abs(2 * light - 1)) * sat;
        float hp = (h % 360) / 60f;
        float x = c * (1 - Math.abs(hp % 2 - 1));
        float r1 = 0, g1 = 0, b1 = 0;
        switch ((int) hp) {
            case 0: r1 = c; g1 = x; break;
            case 1: r1 = x; g1 = c; break;
            case 2: g1 = c; b1 = x; break;
            case 3: g1 = x; b1 = c; break;
            case 4: r1 = x; b1 = c; break;
            default: r1 = c; b1 = x; break;
        }
        float m = light - c / 2;
        int r = Math.round((r1 + m) * 255);
        int g = Math.round((g1 + m) * 255);
        int b = Math.round((b1 + m) * 255);
        return (r << 16) | (g << 8) | b;
    }

    public static int ClColorRGB2HSL(int r, int g, int b, int[] hsl)
    {
        if (hsl == null || hsl.length < 3 || r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
            return RS_INVALID_PARAM;
        }
        float rf = r / 255f, gf = g / 255f, bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float d = max - min;
        float light = (max + min) / 2;
        float h = 0, sat = 0;
        if (d != 0) {
            sat = d / (1 - Math.abs(2 * light - 1));
            if (max == rf) {
                h = 60 * (((gf - bf) / d) % 6);
            } else if (max == gf) {
                h = 60 * ((bf - rf) / d + 2);
            } else {
                h = 60 * ((rf - gf) / d + 4);
            }
            if (h < 0) {
                h += 360;
            }
        }
        hsl[0] = Math.round(h) % 360;
        hsl[1] = Math.round(sat * 100);
        hsl[2] = Math.round(light * 100);
        return RS_OK;
    }

    // ---- LAN and smart config ----

    public static ClibLanDevInfo[] ClGetProbeListV2()
    {
        ArrayList<ClibLanDevInfo> list = new ArrayList<ClibLanDevInfo>();
        for (SimPlug p : plugs) {
            if (p.online) {
                ClibLanDevInfo info = new ClibLanDevInfo();
                info.handle = p.lanHandle();
                info.dev_sn = p.sn;
                info.dev_type = KitDevTypeHelper.SUB_TYPE_AIRPLUG;
                info.ext_type = p.extType();
                list.add(info);
            }
        }
        return list.toArray(new ClibLanDevInfo[list.size()]);
    }

    /**
     * Every plug waiting for configuration joins JOIN_MS later (1000001); if none joined when
     * timeoutSec is up, 1000002. A plug keeps the network's name and password it was given.
     */
    public static int ClSmartConfigStart(final String ssid, final String pwd, int mode, int timeoutSec)
    {
        ClSmartConfigStop();
        if (ssid == null || ssid.length() == 0 || timeoutSec <= 0) {
            return RS_INVALID_PARAM;
        }
        configJoined = false;
        for (final SimPlug p : plugs) {
            if (!p.online) {
                configLater(new Runnable() {
                    @Override
                    public void run() {
                        if (!p.online) {
                            p.online = true;
                            p.wifiSsid = ssid;
                            p.wifiPassword = pwd;
                            configJoined = true;
                            fire(EV_CONFIG_OK, p.lanHandle(), 0);
                        }
                    }
                }, JOIN_MS);
            }
        }
        configLater(new Runnable() {
            @Override
            public void run() {
                if (!configJoined) {
                    fire(EV_CONFIG_FAIL, 0, 0);
                }
                ClSmartConfigStop();
            }
        }, timeoutSec * 1000L);
        return RS_OK;
    }

    private static void configLater(Runnable task, long delayMs)
    {
        configTasks.add(task);
        main().postDelayed(task, delayMs);
    }

    public static int ClSmartConfigStop()
    {
        for (Runnable r : configTasks) {
            main().removeCallbacks(r);
        }
        configTasks.clear();
        return RS_OK;
    }

    // ---- log-in ----

    /**
     * username is the plug's serial number. Returns the new handle at once; the plug answers
     * later: 4 (and 3 while its password is the default one), or 2 when it is not on the network
     * or the password is wrong.
     */
    public static int ClUserLogin(String username, String passwd)
    {
        final long sn;
        try {
            sn = Long.parseLong(username);
        } catch (NumberFormatException e) {
            return RS_INVALID_PARAM;
        }
        final Session s = new Session();
        s.handle = newHandle();
        s.username = username;
        s.passwd = passwd;
        sessions.put(s.handle, s);
        main().post(new Runnable() {
            @Override
            public void run() {
                if (sessions.get(s.handle) != s) {
                    return;
                }
                SimPlug p = findPlug(sn);
                if (p == null || !p.online || !p.password.equals(s.passwd)) {
                    fire(EV_LOGIN_FAIL, s.handle, 0);
                    return;
                }
                p.catchUp();
                s.plug = p;
                fire(EV_INFO, s.handle, 0);
                if (DEFAULT_PASSWD.equals(p.password)) {
                    fire(EV_DEFAULT_PASSWD, s.handle, 0);
                }
            }
        });
        return s.handle;
    }

    public static int ClUserLogout(int handle)
    {
        return sessions.remove(handle) != null ? RS_OK : RS_INVALID_HANDLE;
    }

    /**
     * The plug answers later: 5 when it took the new password, 6 when it is not reached.
     */
    public static int ClUserModifyPassword(int handle, final String pwd)
    {
        final Session s = sessions.get(handle);
        if (s == null) {
            return RS_INVALID_HANDLE;
        }
        if (pwd == null || pwd.length() == 0) {
            return RS_INVALID_PARAM;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                if (s.plug != null && s.plug.online) {
                    s.plug.password = pwd;
                    s.passwd = pwd;
                    fire(EV_PASSWD_OK, s.handle, 0);
                } else {
                    fire(EV_PASSWD_FAIL, s.handle, 0);
                }
            }
        });
        return RS_OK;
    }

    /**
     * The login and, once the plug answered, its type; null for an unknown handle.
     */
    public static ClibUser ClSdkGetUserInfo(int user_handle)
    {
        Session s = sessions.get(user_handle);
        if (s == null) {
            return null;
        }
        ClibUser user = new ClibUser();
        user.username = s.username;
        user.passwd = s.passwd;
        user.user_handle = s.handle;
        if (s.plug != null) {
            user.sub_type = KitDevTypeHelper.SUB_TYPE_AIRPLUG;
            user.ext_type = s.plug.extType();
        }
        return user;
    }

    // ---- the air conditioner ----

    public static ClibAirPlugInfo ClAcGetInfo(int handle)
    {
        SimPlug p = plugOf(handle);
        return p == null ? null : p.acInfo();
    }

    public static int ClAcCtrlPower(int handle, boolean onoff)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.acPower(onoff);
    }

    public static int ClAcCtrlMode(int handle, byte mode)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.acMode(mode);
    }

    public static int ClAcCtrlTemp(int handle, byte temp)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.acTemp(temp);
    }

    public static int ClAcCtrlWind(int handle, byte wind)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.acWind(wind);
    }

    public static int ClAcCtrlDirect(int handle, byte direct)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.acDirect(direct);
    }

    public static int ClAcStartCodeMatch(int handle, int timeoutSec)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.acStartMatch(timeoutSec);
    }

    // ---- timers ----

    public static ClibTimerInfo ClTimerGetInfo(int handle)
    {
        SimPlug p = plugOf(handle);
        return p == null ? null : p.timerInfo();
    }

    public static int ClTimerSet(int handle, ClibBaseTimer timer)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.timerSet(timer);
    }

    public static int ClTimerDel(int handle, byte id)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.timerDelete(id);
    }

    public static int ClTimerRefresh(int handle)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.refresh();
    }

    // ---- energy ----

    public static ClibElecInfo ClElecGetInfo(int handle)
    {
        SimPlug p = plugOf(handle);
        return p == null ? null : p.elecInfo();
    }

    public static int ClElecSetPeakTime(int handle, short begin, short end)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.elecSetTime(true, begin, end);
    }

    public static int ClElecSetValleyTime(int handle, short begin, short end)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.elecSetTime(false, begin, end);
    }

    public static int ClElecSetPeakPrice(int handle, int price)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.elecSetPrice(true, price);
    }

    public static int ClElecSetValleyPrice(int handle, int price)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.elecSetPrice(false, price);
    }

    public static int ClElecRefresh(int handle)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.refresh();
    }

    public static int ClElecClear(int handle)
    {
        SimPlug p = plugOf(handle);
        return p == null ? noPlug(handle) : p.elecClear();
    }

    // ---- the EH plug's remotes ----

    public static ClibEhAirplugInfo ClEhGetInfo(int handle)
    {
        SimPlug p = ehPlugOf(handle);
        return p == null ? null : p.ehInfo();
    }

    public static int ClEhStartPair(int handle, byte dId, int timeoutSec)
    {
        SimPlug p = ehPlugOf(handle);
        return p == null ? noEhPlug(handle) : p.startPair(dId, timeoutSec);
    }

    public static int ClEhStopPair(int handle, byte dId)
    {
        SimPlug p = ehPlugOf(handle);
        return p == null ? noEhPlug(handle) : p.stopPair(dId);
    }

    public static ClibRcPairStat ClEhGetPairStat(int handle)
    {
        SimPlug p = ehPlugOf(handle);
        return p == null ? null : p.pairStat();
    }

    public static int ClEhPairNext(int handle, byte dId, short keyId, int timeoutSec)
    {
        SimPlug p = ehPlugOf(handle);
        return p == null ? noEhPlug(handle) : p.pairNext(dId, keyId, timeoutSec);
    }

    public static int ClEhCtrlKey(int handle, byte dId, short keyId)
    {
        SimPlug p = ehPlugOf(handle);
        return p == null ? noEhPlug(handle) : p.ctrlKey(dId, keyId);
    }

    public static int ClEhStartLearn(int handle, byte dId, short keyId)
    {
        SimPlug p = ehPlugOf(handle);
        return p == null ? noEhPlug(handle) : p.startLearn(dId, keyId);
    }
}
