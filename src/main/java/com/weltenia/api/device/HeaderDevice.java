/*
 * Adds nothing to HeatDevice: both constructors pass their arguments straight to it.
 */
package com.weltenia.api.device;

import android.content.Context;

/**
 * 网关父类设备
 */
public class HeaderDevice extends HeatDevice {

   /**
    * Passes hexData to HeatDevice unchanged.
    */
   public HeaderDevice(Context context, String hexData) {
        super(context, hexData);
    }

   public HeaderDevice(Context context) {
        super(context);
    }
}
