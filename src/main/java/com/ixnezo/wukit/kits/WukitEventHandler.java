package com.ixnezo.wukit.kits;

/**
 * Receives kit events on the main thread: the event number, the handle it concerns and an
 * event-specific number (for progress events the percentage done).
 */
public interface WukitEventHandler
{
    /**
     * Called inside the dispatch loop, so a slow handler delays every handler after it.
     */
    void callback(int event, int obj_handle, int err_no);
}
