package com.ixnezo.wukit.kits;

import com.ixnezo.clib.CLib;

/**
 * Kit result codes: 0 or more is success (or a value such as a handle or a colour), -1 failed,
 * -2 not supported, -3 already present, -4 bad parameter, -5 no such device.
 */
public class KitRs
{
    /**
     * Values of 0 and above pass through unchanged; the native library's error codes become kit
     * codes.
     */
    public static int clibRsMap(int rs)
    {
        // Non-negative results carry data such as handles, so they must pass through unchanged.
        if (rs >= 0) {
            return rs;
        }
        switch (rs) {
            case CLib.RS_INVALID_PARAM:
                return -4;
            case CLib.RS_INVALID_HANDLE:
                return -5;
            case CLib.RS_NOT_SUPPORT:
                return -2;
            // Every other native error, known or not, becomes the generic -1.
            default:
                return -1;
        }
    }
}
