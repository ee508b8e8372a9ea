package com.ixnezo.wukit.clibinterface;

/**
 * A device timer. id 0 asks the device for a new timer. week: bit 0 to bit 6 are Monday to
 * Sunday, 0 means once. onoff is the power the timer switches to, enable whether it is active.
 */
public class ClibBaseTimer
{
    public byte id;
    public byte hour;
    public byte minute;
    /**
     * Example: 0x1F (bits 0 to 4) repeats the timer Monday to Friday.
     */
    public byte week;
    public boolean onoff;
    public boolean enable;
}
