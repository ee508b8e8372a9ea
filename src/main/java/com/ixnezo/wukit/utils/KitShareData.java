/*
 * Holds the shared static objects of the kit: the user manager, the event dispatcher, the
 * device-type helper and the kit instance. Static fields initialize in textual order. Both the
 * type helper and the kit are chosen from the same KitConfig kit type. With KitConfig fixed at
 * KT_EH_AIRPLUG, the EhAirplug helper and kit are the ones selected.
 */
package com.ixnezo.wukit.utils;

import com.ixnezo.wukit.kits.BaseKit;
import com.ixnezo.wukit.kits.WuJiaKit;
import com.ixnezo.wukit.kits.clibevent.SdkEventDispatcher;
import com.ixnezo.wukit.support_devs.KitDevTypeHelper;
import com.ixnezo.wukit.support_devs.KitWuJiaTypeHelper;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.ixnezo.wukit.support_devs.eh_wk.KitEhAirplugTypeHelper;
import com.ixnezo.wukit.support_devs.tb_pump.KitTbTypeHelper;
import com.ixnezo.wukit.support_devs.tb_pump.TbPumpKit;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.ixnezo.wukit.support_devs.wukong.KitAirplugTypeHelper;
import com.ixnezo.wukit.support_devs.wuneng.EplugKit;
import com.ixnezo.wukit.support_devs.wuneng.KitEplugTypeHelper;
import com.ixnezo.wukit.user.KitUserManager;

public class KitShareData
{
    public static KitUserManager userManager = KitUserManager.getInstance();
    public static SdkEventDispatcher eventDispatcher = SdkEventDispatcher.getInstance();
    public static KitDevTypeHelper devTypeHelper = initTypeHelper();
    public static BaseKit kit = initKit();

    /**
     * Runs during class initialization while kit still holds its default null, so the null check
     * passes. The switch sets the field, and the initializer then stores the same value again.
     */
    private static BaseKit initKit()
    {
        if(kit == null)
        {
            KitConfig cfg = KitConfig.getInstance();
            switch (cfg.getKitType())
            {
                case KT_AIRPLUG:
                    kit = AirplugKit.getInstance();
                    break;
                case KT_WUJIA:
                    kit = WuJiaKit.getInstance_2();
                    break;
                case KT_EPLUG:
                    kit = EplugKit.getInstance();
                    break;
                case KT_TB:
                    kit = TbPumpKit.getInstance();
                    break;
                case KT_EH_AIRPLUG:
                    kit = EhAirplugKit.getInstance_2();
                    break;
                // Not reached for the listed enum values, since each constant has its own case; it
                // falls back to the WuJia kit.
                default:
                    kit = WuJiaKit.getInstance_2();
                    break;
            }

        }
        return kit;
    }

    /**
     * Same pattern as initKit; the two switches must stay in step so that the helper and the kit
     * belong to one kit type.
     */
    private static KitDevTypeHelper initTypeHelper()
    {
        if(devTypeHelper == null)
        {
            KitConfig cfg = KitConfig.getInstance();
            switch (cfg.getKitType())
            {
                case KT_AIRPLUG:
                    devTypeHelper = KitAirplugTypeHelper.getInstance();
                    break;
                case KT_WUJIA:
                    devTypeHelper = KitWuJiaTypeHelper.getInstance();
                    break;
                case KT_EPLUG:
                    devTypeHelper = KitEplugTypeHelper.getInstance();
                    break;
                case KT_TB:
                    devTypeHelper = KitTbTypeHelper.getInstance();
                    break;
                case KT_EH_AIRPLUG:
                    devTypeHelper = KitEhAirplugTypeHelper.getInstance();
                    break;
                default:
                    devTypeHelper = KitWuJiaTypeHelper.getInstance();
                    break;
            }

        }
        return devTypeHelper;
    }
}
