package com.weltenia.api.device;

import android.content.Context;

/**
 * 网关父类设备
 */
public class HeaderDevice extends HeatDevice {

   /**
    * Passes mac to HeatDevice unchanged.
    */
   public HeaderDevice(Context context, String mac) {
        super(context, mac);
    }

   public HeaderDevice(Context context) {
        super(context);
    }
}
