/*
 * Stand-in for the EasyLink FTC library (com.belderix.ftc_service): the device's report after it
 * joined the network.
 */
package com.belderix.ftc_service;

import java.net.Socket;

public interface FTC_Listener {

    /**
     * A device posted its JSON report over the socket, which is still open for the answer. Called
     * on a background thread.
     */
    void onFTCfinished(Socket socket, String jsonResponseStr);
}
