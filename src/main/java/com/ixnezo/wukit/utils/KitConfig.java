package com.ixnezo.wukit.utils;

/**
 * Kit type is fixed at KT_EH_AIRPLUG; nothing changes it after construction.
 */
public class KitConfig
{
    private static KitConfig _instance = null;
    private KitType kitType = KitType.KT_EH_AIRPLUG;
    public enum KitType{
        KT_WUJIA,
        KT_AIRPLUG,
        KT_TB,
        KT_EPLUG,
        KT_EH_AIRPLUG
    }

    public static KitConfig getInstance() {
        if (_instance == null) {
            _instance = new KitConfig();
        }
        return _instance;
    }

    public KitType getKitType(){return kitType;}
    private KitConfig(){}
}
