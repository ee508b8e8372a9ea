/*
 * Holds a list of child SmartDevice objects. From a type-one frame it updates only its own signal
 * strength.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.DataTypeConverter;
import com.weltenia.api.util.Log4j;

import java.util.ArrayList;
import java.util.List;

public class MultiSmartDevice extends SmartDevice {
    private List<SmartDevice> mDevices = new ArrayList<SmartDevice>();

    public MultiSmartDevice(Context context) {
        super(context);
    }

    /**
     * Returns the live list, so callers' changes affect this device. The setter replaces the list
     * by reference.
     */
    public List<SmartDevice> getSmartDevices(){
        return mDevices;
    }

    public void setSmartDevices(List<SmartDevice> devices){
        this.mDevices = devices;
    }

    @Override
    public void setTypeOneData(String data){
        Log4j.e("%%%% gateway " + "setTypeOneData " + getDeviceEntity().getSlaveid() + " = " + data);
        // Throws if data is shorter than six characters, because it has no length check.
        String typeData = data.substring(6);

        // rssi
        String signal = typeData.substring(6, 8);
        if(!signal.equalsIgnoreCase("FF")){
            setSignalStrenth((int)DataTypeConverter.HexConverDec(signal));
        }
    }
}
