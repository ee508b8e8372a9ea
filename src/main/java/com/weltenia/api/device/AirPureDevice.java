/*
 * Adds no behaviour to HeatDevice; it exposes only the context constructor.
 */
package com.weltenia.api.device;

import android.content.Context;

public class AirPureDevice extends HeatDevice {
    public AirPureDevice(Context context) {
        super(context);
    }
}
