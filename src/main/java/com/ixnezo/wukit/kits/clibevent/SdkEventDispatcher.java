package com.ixnezo.wukit.kits.clibevent;

import com.ixnezo.wukit.kits.WukitEventHandler;

import java.util.ArrayList;

/**
 * Hands each event to every handler registered for a range holding it, in the order of
 * registration; handle 0 in a registration means any handle. dispatch runs on the thread that
 * calls it, which for the native library's events is the main thread.
 */
public class SdkEventDispatcher
{
    /**
     * Created on first use without a lock: call getInstance from one thread only.
     */
    private static SdkEventDispatcher _instance = null;

    private static class Entry
    {
        int begin;
        int end;
        int handle;
        WukitEventHandler handler;
    }

    /**
     * Kept in registration order, which is the order of calls; duplicate registrations stay
     * separate.
     */
    private ArrayList<Entry> entries = new ArrayList<Entry>();

    public static SdkEventDispatcher getInstance()
    {
        if (_instance == null) {
            _instance = new SdkEventDispatcher();
        }
        return _instance;
    }

    private SdkEventDispatcher()
    {
    }

    public void register(int begin, int end, int handle, WukitEventHandler handler)
    {
        Entry e = new Entry();
        e.begin = begin;
        e.end = end;
        e.handle = handle;
        e.handler = handler;
        entries.add(e);
    }

    /**
     * Removes every registration of the handler.
     */
    public void unregister(WukitEventHandler handler)
    {
        // Walks backwards, so removing an entry does not skip the one after it.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).handler == handler) {
                entries.remove(i);
            }
        }
    }

    /**
     * Removes the registrations made with exactly these values.
     */
    public void unregister(int begin, int end, int handle, WukitEventHandler handler)
    {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            if (e.begin == begin && e.end == end && e.handle == handle && e.handler == handler) {
                entries.remove(i);
            }
        }
    }

    /**
     * Works on a copy, so a handler may register or unregister while it is called.
     */
    public void dispatch(int event, int obj_handle, int err_no)
    {
        ArrayList<Entry> copy = new ArrayList<Entry>(entries);
        for (Entry e : copy) {
            // Both bounds included: a 0-99 registration receives event 99; handle 0 matches every
            // handle.
            if (e.begin <= event && event <= e.end && (e.handle == 0 || e.handle == obj_handle)) {
                e.handler.callback(event, obj_handle, err_no);
            }
        }
    }
}
