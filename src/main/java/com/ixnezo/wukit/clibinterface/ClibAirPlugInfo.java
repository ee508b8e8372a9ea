package com.ixnezo.wukit.clibinterface;

/**
 * State of an air-con plug and its air conditioner. mode: 0 auto, 1 cool, 2 dry, 3 fan, 4 heat;
 * wind: 0 auto, 1 strong, 2 mid, 3 weak; wind_direct 0 is fixed, anything else swings.
 */
public class ClibAirPlugInfo
{
    /**
     * The air conditioner's state as last reported, in the codes listed on the class.
     */
    public static class AirWorkStat
    {
        public boolean onoff;
        public byte mode;
        public byte temp;
        public byte wind;
        public byte wind_direct;
    }

    /**
     * The last IR code match: code_num is the number of the matched code set, 0 when none
     * matched.
     */
    public static class MatchInfo
    {
        public int code_num;
    }

    public AirWorkStat air_work_stat;
    public byte room_temp;
    public boolean is_match_code;
    /** null until a code match has run. */
    public MatchInfo last_match_info;
    /**
     * A curve whose node array is empty means no curve is set.
     */
    public ClibAirplugCurveCtrl tempCurve;
    /** 1 when the plug's child lock is on. */
    public byte child_lock_value;
}
