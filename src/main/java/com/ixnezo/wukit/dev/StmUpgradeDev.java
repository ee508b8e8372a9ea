package com.ixnezo.wukit.dev;

/**
 * A device whose micro-controller firmware can be upgraded.
 */
public interface StmUpgradeDev
{
    /**
     * True when the device offers newer micro-controller firmware to install.
     */
    boolean isNewVerionAvailable();

    int stmUpgrade();
}
