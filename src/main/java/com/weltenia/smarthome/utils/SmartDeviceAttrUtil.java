/*
 * Picks a default display name and icon resource for a smart device from its runtime class.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;

import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.RocDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.R;

public class SmartDeviceAttrUtil {
    /**
     * Tests run in order and the first matching class wins; heat and air devices share the
     * thermostat name, and a PowerDistributer, not tested here, gets the unnamed-device string.
     */
    public static String getSmartDeviceDefName(Context context, SmartDevice smartDevice) {
        return smartDevice instanceof HeatDevice ?
                context.getString(R.string.thermostat) :
               (smartDevice instanceof AirDevice? context.getString(R.string.thermostat):
               (smartDevice instanceof BoilerDevice ? context.getString(R.string.squirral_boiler) :
               (smartDevice instanceof PluginDevice ? context.getString(R.string.device_plugin) :
               (smartDevice instanceof RocDevice ? context.getString(R.string.noc_boiler) :
               context.getString(R.string.unnamed_device)))));

    }
    /**
     * Same order as the name lookup plus a PowerDistributer case; heat, air and unmatched devices
     * share one icon, as do boiler and Roc devices.
     */
    public static int getSmartDeviceDefPic(SmartDevice smartDevice) {
        return smartDevice instanceof HeatDevice ?
                R.mipmap.default_device_ufo_1 :
                (smartDevice instanceof AirDevice? R.mipmap.default_device_ufo_1 :
                (smartDevice instanceof BoilerDevice ? R.mipmap.listitem_boiler_ico :
                (smartDevice instanceof PluginDevice ? R.mipmap.default_gwdevice_0 :
                (smartDevice instanceof RocDevice ? R.mipmap.listitem_boiler_ico :
                (smartDevice instanceof PowerDistributer ? R.mipmap.power_item_ico : R.mipmap.default_device_ufo_1)))));
    }
}
