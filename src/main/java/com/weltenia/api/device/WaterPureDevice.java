/*
 * Behaves exactly like HeatDevice; only a context constructor is added.
 */
package com.weltenia.api.device;

import android.content.Context;

public class WaterPureDevice extends HeatDevice {


    public WaterPureDevice(Context context) {
        super(context);
    }

}
