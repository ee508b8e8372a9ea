package com.ixnezo.wukit.kitapis;

/**
 * Firmware upgrade of a device's micro-controller, addressed by its handle.
 */
public interface KitStmUpgradeApi
{
    boolean isNewVerionAvailable(int devId);

    /**
     * Both calls take the login handle that addDev returned.
     */
    int stmUpgrade(int devId);
}
