package com.ixnezo.wukit.support_devs.lede;

import com.ixnezo.wukit.clibinterface.ClibLedeInfo;
import com.ixnezo.wukit.clibinterface.ClibLedeStat;
import com.ixnezo.wukit.clibinterface.ClibLedeTimer;

/**
 * LEDE lamps, addressed by handle, and the colour conversions they use (h 0-360, s and l 0-100,
 * colours packed as 0xRRGGBB).
 */
public interface KitLedeApi
{
    ClibLedeInfo ledeGetInfo(int lede_id);

    int ledeSetStat(int lede_id, ClibLedeStat newStat);

    int ledeSetTimer(int lede_id, ClibLedeTimer newTimer);

    int ledeDelTimer(int lede_id, int timerId);

    /**
     * Returns the colour packed as 0xRRGGBB; h 0, s 100, l 50 gives 0xFF0000.
     */
    int ledeHsl2Rgb(float h, float s, float l);

    int ledeRgb2Hsl(int r, int g, int b, int[] hsl);
}
