package com.ixnezo.wukit.clibinterface;

/**
 * What the EH air-con plug adds: its TV and set-top-box remotes and the humidity (%). The key ids
 * of the remotes are the ordinals of TV_KEY_ID and STB_KEY_ID.
 */
public class ClibEhAirplugInfo
{
    /**
     * The ordinal is the key id, so reordering or inserting constants changes the ids; here NUM_0
     * is 3.
     */
    public enum TV_KEY_ID {
        MUTE, TV_AV, ONOFF, NUM_0, NUM_1, NUM_2, NUM_3, NUM_4, NUM_5, NUM_6, NUM_7, NUM_8, NUM_9,
        VOL_DOWN, VOL_UP, CH_DOWN, CH_UP, MENU, SLEEP, SWAP, STANDARD, LEFT, RIGHT, UP, DOWN, FINISH
    }

    /**
     * These ordinals differ from TV_KEY_ID: here NUM_0 is 2 and OK is 24.
     */
    public enum STB_KEY_ID {
        MUTE, ONOFF, NUM_0, NUM_1, NUM_2, NUM_3, NUM_4, NUM_5, NUM_6, NUM_7, NUM_8, NUM_9,
        VOL_DOWN, VOL_UP, CH_DOWN, CH_UP, MENU, HOME, EXIT, RETURN, LEFT, RIGHT, UP, DOWN, OK
    }

    public static class PrivRc
    {
        public ClibRcInfo tv_info;
        public ClibRcInfo stb_info;
    }

    public PrivRc priv_rc;
    public byte temp_humidity;
}
