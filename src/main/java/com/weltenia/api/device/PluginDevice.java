/*
 * Holds an arbitrary object in a SmartDevice whose setpoint change and start calls do nothing.
 */
package com.weltenia.api.device;

import android.content.Context;

public class PluginDevice extends SmartDevice {
	public Object device;
	public PluginDevice(Context mConText) {
		super(mConText);
	}

	@Override
	public void changeTptSetting(float tempSetting) {

	}


	@Override
	public void start() {
	}

}
