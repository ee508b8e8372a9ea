/*
 * Routes STM firmware-upgrade requests by device id. A shared lookup resolves the id to a
 * registered device, and the call is forwarded only when that device is an upgrade-capable type.
 * Otherwise the check returns false and the upgrade returns the lookup's error code.
 */
package com.ixnezo.wukit.kits;

import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.dev.StmUpgradeDev;
import com.ixnezo.wukit.kitapis.KitStmUpgradeApi;
import com.ixnezo.wukit.user.KitUserManager;
import com.ixnezo.wukit.utils.IntParam;

public abstract class StmUpgradeKit extends BaseKit implements KitStmUpgradeApi  {

    /**
     * Resets ret to 0, then sets it to -5 if no device has this id or to -2 if the device is not
     * upgrade-capable; null is returned in both failure cases.
     */
    private StmUpgradeDev getStmUpgradeDev(int devId, IntParam ret){
        ret.setValue(0);
        StmUpgradeDev ret_dev = null;
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devId);
        if(null == dev){
            ret.setValue(-5);
        }else if(!(dev instanceof StmUpgradeDev)){
            ret.setValue(-2);
        }else {
            ret_dev = (StmUpgradeDev)dev;
        }
        return ret_dev;
    }

    @Override
    public boolean isNewVerionAvailable(int devId) {
        IntParam ret = IntParam.valueOf(0);
        StmUpgradeDev stm_dev = getStmUpgradeDev(devId, ret);
        if(null != stm_dev){
            return stm_dev.isNewVerionAvailable();
        }
        return false;
    }

    @Override
    public int stmUpgrade(int devId) {
        IntParam ret = IntParam.valueOf(0);
        StmUpgradeDev stm_dev = getStmUpgradeDev(devId, ret);
        if(null != stm_dev){
            return stm_dev.stmUpgrade();
        }
        return ret.getValue();
    }
}
