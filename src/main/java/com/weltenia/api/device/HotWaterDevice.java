/*
 * A HeatDevice subclass that adds no behavior of its own.
 */
package com.weltenia.api.device;

import android.content.Context;

public class HotWaterDevice extends HeatDevice {
    public HotWaterDevice(Context context) {
        super(context);
    }

}
