/*
 * Stand-in for the Hi-Flying SmartLink library (com.hiflying.smartlink): what a smart link
 * reports, on the main thread.
 */
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    /** A module got the credentials and answered. */
    void onLinked(SmartLinkedModule module);

    /** The time is up and at least one module answered. */
    void onCompleted();

    /** The time is up and no module answered. */
    void onTimeOut();
}
