/*
 * An AirDevice whose type-one encoding and decoding pass straight through to the parent's.
 */
package com.weltenia.api.device;

import android.content.Context;

public class LolutDemoDevice extends AirDevice {
    public LolutDemoDevice(Context context) {
        super(context);
    }

    @Override
    protected String getDataFieldTypeOne(){
        return super.getDataFieldTypeOne();
    }

    @Override
    public void setTypeOneData(String data){
        super.setTypeOneData(data);
    }
}
