/*
 * Stand-in for the Hi-Flying SmartLink library (com.hiflying.smartlink): a sender of Wi-Fi
 * credentials to modules that are not yet on the network.
 */
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {

    void setOnSmartLinkListener(OnSmartLinkListener listener);

    void start(Context context, String password, String ssid) throws Exception;

    void stop();
}
