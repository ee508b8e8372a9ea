/*
 * Stand-in for the hardware behind the native device library (part of the CLib stand-in): one
 * simulated Wi-Fi air-con plug, made by CLib.SimMakePlug, with the room around it.
 *
 * The air conditioner plugged into it, and on the EH plug a TV and a set-top box, understand the
 * IR codes of one code set each (acCodeSet, tvCodeSet, stbCodeSet; the cloud knows sets 1 to
 * CODE_SETS, another number is a brand it does not know, 0 means no such appliance). The plug
 * drives the air conditioner only after code matching found its set: it sends each known set in
 * turn, one a second, and watches the air conditioner answer. A TV or set-top-box remote is
 * paired from the keys a person presses on the original remote (pressRemoteKey): each key narrows
 * the code sets that could have sent it, until one is left.
 *
 * Time runs minute by minute whenever the plug is looked at or a timer is due: timers act at
 * their local hour:minute (a period timer switches on, and off again duration minutes later,
 * across midnight if need be; a timer without repeat days runs once and then disables itself),
 * the room moves 0.2 degrees a minute towards the set temperature while the compressor works
 * (0.1 when drying) and otherwise 0.05 towards the outdoor temperature, and the meter adds up the
 * power drawn: 2 W standby, when on the fan (30, 45 or 60 W by gear) plus the compressor (1100 W,
 * 400 W drying) while it works.
 */
package com.ixnezo.clib;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibElecDaysInfo;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibElecItem;
import com.ixnezo.wukit.clibinterface.ClibElecStat;
import com.ixnezo.wukit.clibinterface.ClibPeriodTimer;
import com.ixnezo.wukit.clibinterface.ClibRcInfo;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.support_devs.KitDevTypeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TreeMap;

public class SimPlug
{
    /** d_id of the TV remote and of the set-top-box remote. */
    public static final byte RC_TV = 1;
    public static final byte RC_STB = 2;
    /** The code sets the cloud knows, for each kind of appliance. */
    public static final int CODE_SETS = 8;

    static final long MINUTE = 60 * 1000L;
    static final int LEARN_TIMEOUT_SEC = 30;
    static final long MATCH_STEP_MS = 1000;
    static final int MAX_TIMERS = 16;
    /** Microjoules in 0.01 kWh. */
    static final long UJ_PER_10WH = 36000000000L;
    static final int DAYS_KEPT = 365;
    private static final int[] KEYS = {ClibEhAirplugInfo.TV_KEY_ID.values().length,
            ClibEhAirplugInfo.STB_KEY_ID.values().length};

    public final long sn;
    public final boolean eh;
    /** On the home Wi-Fi; a new plug waits for smart config. */
    public boolean online;
    /** The Wi-Fi the plug was told to join by smart config. */
    public String wifiSsid, wifiPassword;
    public String password = CLib.DEFAULT_PASSWD;
    public int acCodeSet = 3;
    public int tvCodeSet = 5;
    public int stbCodeSet = 2;
    public double outdoorTemp = 30;
    public double roomTemp = 28;
    public int humidity = 55;

    private int lanHandle;

    // the air conditioner
    private boolean power;
    private byte mode = 1;
    private byte temp = 26;
    private byte wind;
    private byte windDirect;
    private boolean childLock;
    /** The code set found by matching, 0 before. */
    private int matchedAcSet;
    /** null until a match ran; then the set the last match found, 0 when it failed. */
    private ClibAirPlugInfo.MatchInfo lastMatch;
    private int matchTry;
    private long matchEnd;

    // the remotes, by kind (0 TV, 1 set-top box): the IR code of each key, and the key each
    // appliance last obeyed
    private final short[][] rcCodes = new short[2][];
    private final int[] lastKey = {-1, -1};
    private int pairKind = -1;
    private ArrayList<Integer> pairSets;
    private int recommonKey;
    private int learnKind = -1;
    private int learnKey;

    private static class Timer
    {
        byte id;
        byte hour;
        byte minute;
        byte week;
        boolean onoff;
        boolean enable;
        short duration;
        /** When the running period ends, 0 when none runs. */
        long offAt;
    }

    private final ArrayList<Timer> timers = new ArrayList<Timer>();

    // the meter, in microjoules (mW x ms)
    private final long createdAt;
    private long simTime;
    private long totalUj;
    private long periodUj;
    private long periodBegin;
    private long lastOnUj;
    private long lastOnBegin;
    private final TreeMap<Long, Long> dayUj = new TreeMap<Long, Long>();
    private final ClibElecStat tariff = new ClibElecStat();

    private final Runnable wake = new Runnable() {
        @Override
        public void run() {
            catchUp();
            schedule();
        }
    };

    private final Runnable matchStep = new Runnable() {
        @Override
        public void run() {
            catchUp();
            matchTry++;
            boolean answered = acCodeSet == matchTry;
            if (answered || matchTry == CODE_SETS || CLib.now() >= matchEnd) {
                lastMatch = new ClibAirPlugInfo.MatchInfo();
                lastMatch.code_num = answered ? matchTry : 0;
                if (answered) {
                    matchedAcSet = matchTry;
                }
                matchTry = 0;
                CLib.fire(SimPlug.this, CLib.EV_PROGRESS, 100);
                CLib.fire(SimPlug.this, answered ? CLib.EV_MATCH_OK : CLib.EV_MATCH_FAIL, 0);
                CLib.fire(SimPlug.this, CLib.EV_INFO, 0);
            } else {
                CLib.fire(SimPlug.this, CLib.EV_PROGRESS, matchTry * 100 / CODE_SETS);
                CLib.main().postDelayed(this, MATCH_STEP_MS);
            }
        }
    };

    private final Runnable keyTimeout = new Runnable() {
        @Override
        public void run() {
            if (learnKind >= 0) {
                learnKind = -1;
                CLib.fire(SimPlug.this, CLib.EV_KEY_TIMEOUT, 0);
                CLib.fire(SimPlug.this, CLib.EV_LEARN_FAIL, 0);
            } else if (pairKind >= 0) {
                pairKind = -1;
                CLib.fire(SimPlug.this, CLib.EV_KEY_TIMEOUT, 0);
                CLib.fire(SimPlug.this, CLib.EV_MATCH_FAIL, 0);
            }
        }
    };

    SimPlug(long sn, boolean eh)
    {
        this.sn = sn;
        this.eh = eh;
        createdAt = CLib.now();
        simTime = createdAt;
        periodBegin = createdAt;
        lastOnBegin = createdAt;
    }

    // ---- what a person does at the plug ----

    /**
     * The plug's child-lock button.
     */
    public void pressLockButton()
    {
        catchUp();
        childLock = !childLock;
        CLib.fire(this, CLib.EV_INFO, 0);
    }

    /**
     * A key pressed on the original remote of the TV (RC_TV) or set-top box (RC_STB), aimed at
     * the plug: the appliance obeys, and the plug hears the code.
     */
    public void pressRemoteKey(byte dId, int keyId)
    {
        int kind = kindOf(dId);
        int set = kind == 0 ? tvCodeSet : stbCodeSet;
        if (kind < 0 || set == 0 || keyId < 0 || keyId >= KEYS[kind]) {
            return;
        }
        int code = code(kind, set, keyId);
        sendIr(code);
        irReceived(code);
    }

    /**
     * The key the TV (RC_TV) or set-top box (RC_STB) last obeyed, -1 if none.
     */
    public int lastKey(byte dId)
    {
        return lastKey[kindOf(dId)];
    }

    // ---- time ----

    /**
     * Lives through the time since it was last looked at; event 4 when a timer acted.
     */
    void catchUp()
    {
        long now = CLib.now();
        boolean changed = false;
        while (simTime < now) {
            long next = (simTime / MINUTE + 1) * MINUTE;
            long until = Math.min(next, now);
            meter(until - simTime);
            simTime = until;
            if (until == next) {
                changed |= minute(until);
            }
        }
        if (changed) {
            CLib.fire(this, CLib.EV_INFO, 0);
        }
    }

    void clockSet()
    {
        simTime = CLib.now();
        schedule();
    }

    /** Wakes the plug when its next timer is due. */
    private void schedule()
    {
        CLib.main().removeCallbacks(wake);
        long next = Long.MAX_VALUE;
        for (Timer t : timers) {
            if (t.offAt != 0) {
                next = Math.min(next, t.offAt);
            }
            if (t.enable) {
                next = Math.min(next, nextStart(t, simTime));
            }
        }
        if (next != Long.MAX_VALUE) {
            CLib.main().postAtTime(wake, CLib.uptimeAt(next));
        }
    }

    private static Calendar calendar(long millis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    /** Bit 0 is Monday, bit 6 Sunday. */
    private static int dayBit(Calendar c)
    {
        return 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
    }

    private static long midnight(long millis)
    {
        Calendar c = calendar(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static boolean runsOn(Timer t, Calendar c)
    {
        return t.week == 0 || (t.week & dayBit(c)) != 0;
    }

    /** The first start of the timer after from, or Long.MAX_VALUE. */
    private static long nextStart(Timer t, long from)
    {
        Calendar c = calendar(midnight(from));
        for (int i = 0; i < 8; i++) {
            c.set(Calendar.HOUR_OF_DAY, t.hour);
            c.set(Calendar.MINUTE, t.minute);
            if (c.getTimeInMillis() > from && runsOn(t, c)) {
                return c.getTimeInMillis();
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return Long.MAX_VALUE;
    }

    /** What happens at the start of the minute at; true when a timer acted. */
    private boolean minute(long at)
    {
        if (compressorOn()) {
            roomTemp = toward(roomTemp, temp, mode == 2 ? 0.1 : 0.2);
        } else {
            roomTemp = toward(roomTemp, outdoorTemp, 0.05);
        }
        boolean acted = false;
        for (Timer t : timers) {
            if (t.offAt != 0 && t.offAt <= at) {
                t.offAt = 0;
                if (t.week == 0) {
                    t.enable = false;
                }
                irPower(false);
                acted = true;
            }
        }
        Calendar c = calendar(at);
        for (Timer t : timers) {
            if (t.enable && t.offAt == 0 && t.hour == c.get(Calendar.HOUR_OF_DAY)
                    && t.minute == c.get(Calendar.MINUTE) && runsOn(t, c)) {
                if (t.duration > 0) {
                    t.offAt = at + t.duration * MINUTE;
                    irPower(true);
                } else {
                    if (t.week == 0) {
                        t.enable = false;
                    }
                    irPower(t.onoff);
                }
                acted = true;
            }
        }
        return acted;
    }

    private static double toward(double from, double to, double step)
    {
        return from < to ? Math.min(to, from + step) : Math.max(to, from - step);
    }

    // ---- the air conditioner and the meter ----

    private boolean compressorOn()
    {
        if (!power || mode == 3) {
            return false;
        }
        if (mode == 4) {
            return roomTemp < temp;
        }
        if (mode == 0) {
            return roomTemp != temp;
        }
        return roomTemp > temp;
    }

    private long powerMw()
    {
        if (!power) {
            return 2000;
        }
        long fan = wind == 1 ? 60000 : wind == 3 ? 30000 : 45000;
        if (!compressorOn()) {
            return fan;
        }
        return fan + (mode == 2 ? 400000 : 1100000);
    }

    private void meter(long ms)
    {
        long uj = powerMw() * ms;
        totalUj += uj;
        periodUj += uj;
        if (power) {
            lastOnUj += uj;
        }
        long day = midnight(simTime);
        Long sum = dayUj.get(day);
        dayUj.put(day, (sum == null ? 0 : sum) + uj);
        while (dayUj.size() > DAYS_KEPT) {
            dayUj.remove(dayUj.firstKey());
        }
    }

    /** The air conditioner obeys only the code set it understands. */
    private boolean acObeys()
    {
        return matchedAcSet != 0 && matchedAcSet == acCodeSet;
    }

    private void irPower(boolean on)
    {
        if (!acObeys()) {
            return;
        }
        if (on && !power) {
            lastOnUj = 0;
            lastOnBegin = simTime;
        }
        power = on;
    }

    /** Sends a command to the air conditioner; RS_ERROR while no code set is matched. */
    private int acCommand(Runnable change)
    {
        if (matchedAcSet == 0) {
            return CLib.RS_ERROR;
        }
        catchUp();
        if (acObeys()) {
            change.run();
        }
        CLib.fire(this, CLib.EV_INFO, 0);
        return CLib.RS_OK;
    }

    int acPower(final boolean on)
    {
        return acCommand(new Runnable() {
            @Override
            public void run() {
                irPower(on);
            }
        });
    }

    int acMode(final byte m)
    {
        if (m < 0 || m > 4) {
            return CLib.RS_INVALID_PARAM;
        }
        return acCommand(new Runnable() {
            @Override
            public void run() {
                mode = m;
            }
        });
    }

    int acTemp(final byte t)
    {
        if (t < 16 || t > 30) {
            return CLib.RS_INVALID_PARAM;
        }
        return acCommand(new Runnable() {
            @Override
            public void run() {
                temp = t;
            }
        });
    }

    int acWind(final byte w)
    {
        if (w < 0 || w > 3) {
            return CLib.RS_INVALID_PARAM;
        }
        return acCommand(new Runnable() {
            @Override
            public void run() {
                wind = w;
            }
        });
    }

    int acDirect(final byte d)
    {
        return acCommand(new Runnable() {
            @Override
            public void run() {
                windDirect = d;
            }
        });
    }

    int acStartMatch(int timeoutSec)
    {
        if (timeoutSec <= 0) {
            return CLib.RS_INVALID_PARAM;
        }
        CLib.main().removeCallbacks(matchStep);
        matchTry = 0;
        matchEnd = CLib.now() + timeoutSec * 1000L;
        CLib.main().postDelayed(matchStep, MATCH_STEP_MS);
        return CLib.RS_OK;
    }

    ClibAirPlugInfo acInfo()
    {
        catchUp();
        ClibAirPlugInfo info = new ClibAirPlugInfo();
        info.air_work_stat = new ClibAirPlugInfo.AirWorkStat();
        info.air_work_stat.onoff = power;
        info.air_work_stat.mode = mode;
        info.air_work_stat.temp = temp;
        info.air_work_stat.wind = wind;
        info.air_work_stat.wind_direct = windDirect;
        info.room_temp = (byte) Math.round(roomTemp);
        info.is_match_code = matchedAcSet != 0;
        if (lastMatch != null) {
            info.last_match_info = new ClibAirPlugInfo.MatchInfo();
            info.last_match_info.code_num = lastMatch.code_num;
        }
        info.child_lock_value = (byte) (childLock ? 1 : 0);
        return info;
    }

    int refresh()
    {
        catchUp();
        CLib.fire(this, CLib.EV_INFO, 0);
        return CLib.RS_OK;
    }

    private static ClibElecItem item(long uj, long begin)
    {
        ClibElecItem item = new ClibElecItem();
        item.elec = (int) (uj / (UJ_PER_10WH / 10));
        item.begin_time = (int) (begin / 1000);
        return item;
    }

    ClibElecInfo elecInfo()
    {
        catchUp();
        ClibElecInfo info = new ClibElecInfo();
        info.cur_milli_power = (int) powerMw();
        info.cur_power = info.cur_milli_power / 1000;
        info.total_elec = item(totalUj, createdAt);
        info.period_elec = item(periodUj, periodBegin);
        info.last_on_elec = item(lastOnUj, lastOnBegin);
        ClibElecStat stat = new ClibElecStat();
        stat.peak_begin = tariff.peak_begin;
        stat.peak_end = tariff.peak_end;
        stat.valley_begin = tariff.valley_begin;
        stat.valley_end = tariff.valley_end;
        stat.peak_price = tariff.peak_price;
        stat.valley_price = tariff.valley_price;
        info.elec_stat_info = stat;
        long today = midnight(simTime);
        long first = dayUj.isEmpty() ? today : dayUj.firstKey();
        ArrayList<Short> days = new ArrayList<Short>();
        Calendar c = calendar(today);
        while (c.getTimeInMillis() >= first && days.size() < DAYS_KEPT) {
            Long uj = dayUj.get(c.getTimeInMillis());
            days.add((short) (uj == null ? 0 : uj / UJ_PER_10WH));
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        info.elec_days_info = new ClibElecDaysInfo();
        info.elec_days_info.days_count = (short) days.size();
        info.elec_days_info.nearest_data_time = (int) (today / 1000);
        info.elec_days_info.elec_data = new short[days.size()];
        for (int i = 0; i < days.size(); i++) {
            info.elec_days_info.elec_data[i] = days.get(i);
        }
        return info;
    }

    int elecClear()
    {
        catchUp();
        periodUj = 0;
        periodBegin = simTime;
        CLib.fire(this, CLib.EV_INFO, 0);
        return CLib.RS_OK;
    }

    /** Times are minutes after midnight. */
    int elecSetTime(boolean peak, short begin, short end)
    {
        if (begin < 0 || begin >= 24 * 60 || end < 0 || end >= 24 * 60) {
            return CLib.RS_INVALID_PARAM;
        }
        if (peak) {
            tariff.peak_begin = begin;
            tariff.peak_end = end;
        } else {
            tariff.valley_begin = begin;
            tariff.valley_end = end;
        }
        CLib.fire(this, CLib.EV_INFO, 0);
        return CLib.RS_OK;
    }

    int elecSetPrice(boolean peak, int price)
    {
        if (price < 0) {
            return CLib.RS_INVALID_PARAM;
        }
        if (peak) {
            tariff.peak_price = price;
        } else {
            tariff.valley_price = price;
        }
        CLib.fire(this, CLib.EV_INFO, 0);
        return CLib.RS_OK;
    }

    // ---- timers ----

    ClibTimerInfo timerInfo()
    {
        catchUp();
        ClibTimerInfo info = new ClibTimerInfo();
        info.is_support_period_timer = true;
        for (Timer t : timers) {
            ClibPeriodTimer pt = new ClibPeriodTimer();
            pt.id = t.id;
            pt.hour = t.hour;
            pt.minute = t.minute;
            pt.week = t.week;
            pt.onoff = t.onoff;
            pt.enable = t.enable;
            pt.duration = t.duration;
            info.timers.add(pt);
        }
        return info;
    }

    private Timer findTimer(byte id)
    {
        for (Timer t : timers) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /**
     * Id 0 adds a timer under a free id, enabled; another id changes that timer and ends a period
     * it is running. A timer without a duration (or a plain ClibBaseTimer) switches the power to
     * onoff at its time.
     */
    int timerSet(ClibBaseTimer timer)
    {
        short duration = timer instanceof ClibPeriodTimer ? ((ClibPeriodTimer) timer).duration : 0;
        if (timer.hour < 0 || timer.hour > 23 || timer.minute < 0 || timer.minute > 59
                || duration < 0 || duration > 24 * 60) {
            return CLib.RS_INVALID_PARAM;
        }
        catchUp();
        Timer t;
        if (timer.id == 0) {
            byte id = 1;
            while (findTimer(id) != null) {
                id++;
            }
            if (id > MAX_TIMERS) {
                return CLib.RS_ERROR;
            }
            t = new Timer();
            t.id = id;
            t.enable = true;
            timers.add(t);
        } else {
            t = findTimer(timer.id);
            if (t == null) {
                return CLib.RS_INVALID_PARAM;
            }
            t.enable = timer.enable;
        }
        t.hour = timer.hour;
        t.minute = timer.minute;
        t.week = (byte) (timer.week & 0x7F);
        t.onoff = timer.onoff;
        t.duration = duration;
        t.offAt = 0;
        schedule();
        CLib.fire(this, CLib.EV_INFO, 0);
        return CLib.RS_OK;
    }

    int timerDelete(byte id)
    {
        Timer t = findTimer(id);
        if (t == null) {
            return CLib.RS_INVALID_PARAM;
        }
        catchUp();
        timers.remove(t);
        schedule();
        CLib.fire(this, CLib.EV_INFO, 0);
        return CLib.RS_OK;
    }

    // ---- the remotes ----

    private static int kindOf(byte dId)
    {
        return dId == RC_TV ? 0 : dId == RC_STB ? 1 : -1;
    }

    /**
     * The IR code of a key in a code set: kind, key and a group of the set, where keys differ in
     * how many sets share a code (key % 3 == 0: four sets, 1: two, 2: one).
     */
    private static int code(int kind, int set, int key)
    {
        return (kind << 14) | (key << 8) | (((set - 1) >> (2 - key % 3)) & 0xFF);
    }

    /** The appliance whose code set holds the code obeys it. */
    private void sendIr(int code)
    {
        int kind = code >> 14;
        int key = (code >> 8) & 0x3F;
        int set = kind == 0 ? tvCodeSet : stbCodeSet;
        if (set != 0 && key < KEYS[kind] && code(kind, set, key) == code) {
            lastKey[kind] = key;
        }
    }

    private void waitKey(int timeoutSec)
    {
        CLib.main().removeCallbacks(keyTimeout);
        CLib.main().postDelayed(keyTimeout, timeoutSec * 1000L);
    }

    private void irReceived(int code)
    {
        if (learnKind >= 0) {
            CLib.main().removeCallbacks(keyTimeout);
            CLib.fire(this, CLib.EV_KEY_RECEIVED, 0);
            if (rcCodes[learnKind] == null) {
                rcCodes[learnKind] = new short[KEYS[learnKind]];
            }
            rcCodes[learnKind][learnKey] = (short) code;
            learnKind = -1;
            CLib.fire(this, CLib.EV_LEARN_OK, 0);
            CLib.fire(this, CLib.EV_INFO, 0);
            return;
        }
        if (pairKind < 0) {
            return;
        }
        CLib.main().removeCallbacks(keyTimeout);
        CLib.fire(this, CLib.EV_KEY_RECEIVED, 0);
        int kind = code >> 14;
        int key = (code >> 8) & 0x3F;
        ArrayList<Integer> left = new ArrayList<Integer>();
        for (int set : pairSets) {
            if (kind == pairKind && key < KEYS[kind] && code(kind, set, key) == code) {
                left.add(set);
            }
        }
        pairSets = left;
        int next = left.size() > 1 ? bestKey() : -1;
        if (left.isEmpty()) {
            pairKind = -1;
            CLib.fire(this, CLib.EV_PROGRESS, 100);
            CLib.fire(this, CLib.EV_MATCH_FAIL, 0);
        } else if (next < 0) {
            short[] codes = new short[KEYS[pairKind]];
            for (int k = 0; k < codes.length; k++) {
                codes[k] = (short) code(pairKind, left.get(0), k);
            }
            rcCodes[pairKind] = codes;
            pairKind = -1;
            CLib.fire(this, CLib.EV_PROGRESS, 100);
            CLib.fire(this, CLib.EV_MATCH_OK, 0);
            CLib.fire(this, CLib.EV_INFO, 0);
        } else {
            recommonKey = next;
            CLib.fire(this, CLib.EV_PROGRESS, (CODE_SETS - left.size()) * 100 / CODE_SETS);
            CLib.fire(this, CLib.EV_NEXT_KEY, 0);
        }
    }

    /** The key whose codes tell the remaining sets apart best; -1 when none does. */
    private int bestKey()
    {
        int best = -1;
        int bestCount = 1;
        for (int k = 0; k < KEYS[pairKind]; k++) {
            HashSet<Integer> codes = new HashSet<Integer>();
            for (int set : pairSets) {
                codes.add(code(pairKind, set, k));
            }
            if (codes.size() > bestCount) {
                best = k;
                bestCount = codes.size();
            }
        }
        return best;
    }

    int startPair(byte dId, int timeoutSec)
    {
        int kind = kindOf(dId);
        if (kind < 0 || timeoutSec <= 0) {
            return CLib.RS_INVALID_PARAM;
        }
        learnKind = -1;
        pairKind = kind;
        pairSets = new ArrayList<Integer>();
        for (int set = 1; set <= CODE_SETS; set++) {
            pairSets.add(set);
        }
        waitKey(timeoutSec);
        CLib.fire(this, CLib.EV_PRESS_KEY, 0);
        return CLib.RS_OK;
    }

    int pairNext(byte dId, short keyId, int timeoutSec)
    {
        int kind = kindOf(dId);
        if (kind < 0 || keyId < 0 || keyId >= KEYS[kind] || timeoutSec <= 0) {
            return CLib.RS_INVALID_PARAM;
        }
        if (kind != pairKind) {
            return CLib.RS_ERROR;
        }
        waitKey(timeoutSec);
        CLib.fire(this, CLib.EV_PRESS_KEY, 0);
        return CLib.RS_OK;
    }

    int stopPair(byte dId)
    {
        int kind = kindOf(dId);
        if (kind < 0) {
            return CLib.RS_INVALID_PARAM;
        }
        if (kind == pairKind) {
            pairKind = -1;
            CLib.main().removeCallbacks(keyTimeout);
        }
        return CLib.RS_OK;
    }

    ClibRcPairStat pairStat()
    {
        ClibRcPairStat stat = new ClibRcPairStat();
        stat.recommon_key_id = recommonKey;
        return stat;
    }

    /** RS_ERROR when the remote, or this key of it, has no code yet. */
    int ctrlKey(byte dId, short keyId)
    {
        int kind = kindOf(dId);
        if (kind < 0 || keyId < 0 || keyId >= KEYS[kind]) {
            return CLib.RS_INVALID_PARAM;
        }
        if (rcCodes[kind] == null || rcCodes[kind][keyId] == 0) {
            return CLib.RS_ERROR;
        }
        sendIr(rcCodes[kind][keyId]);
        return CLib.RS_OK;
    }

    int startLearn(byte dId, short keyId)
    {
        int kind = kindOf(dId);
        if (kind < 0 || keyId < 0 || keyId >= KEYS[kind]) {
            return CLib.RS_INVALID_PARAM;
        }
        pairKind = -1;
        learnKind = kind;
        learnKey = keyId;
        waitKey(LEARN_TIMEOUT_SEC);
        CLib.fire(this, CLib.EV_PRESS_KEY, 0);
        return CLib.RS_OK;
    }

    ClibEhAirplugInfo ehInfo()
    {
        catchUp();
        ClibEhAirplugInfo info = new ClibEhAirplugInfo();
        info.priv_rc = new ClibEhAirplugInfo.PrivRc();
        info.priv_rc.tv_info = rcInfo(RC_TV);
        info.priv_rc.stb_info = rcInfo(RC_STB);
        info.temp_humidity = (byte) humidity;
        return info;
    }

    private ClibRcInfo rcInfo(byte dId)
    {
        ClibRcInfo info = new ClibRcInfo();
        info.d_id = dId;
        short[] codes = rcCodes[kindOf(dId)];
        info.fk = codes == null ? null : codes.clone();
        return info;
    }

    // ---- identity ----

    int lanHandle()
    {
        if (lanHandle == 0) {
            lanHandle = CLib.newHandle();
        }
        return lanHandle;
    }

    byte extType()
    {
        return eh ? KitDevTypeHelper.EXT_TYPE_EH_WUKONG : KitDevTypeHelper.EXT_TYPE_WUKONG;
    }
}
