package com.ixnezo.utils.LogHelp;

import android.util.Log;

/**
 * The kit's debug log, written to the Android log under the tag "wukit".
 */
public class LogHelp
{
    /**
     * Every kit message shares this tag, so one logcat filter catches them all.
     */
    public static void logDebug(String msg)
    {
        Log.d("wukit", msg);
    }
}
