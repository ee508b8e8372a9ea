/*
 * Shows and edits the mode of an OSD air device on the shared detail screen. onFindViews looks up
 * the views and also makes the activity the mode group's listener. onInitViews checks the button
 * for the device's current mode. Each mode pick writes a code into mDevice, commits it and reloads
 * controlView from the updated device. The modes are 0 wind, 1 cold, 2 hot and 3 auto.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.AirOsdDevice;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;

import java.util.HashMap;

public class AirOSDSmartDeviceDetailActivity extends SmartDeviceDetailActivity implements RadioGroup.OnCheckedChangeListener {
	protected RadioGroup mModeGroup;
	protected RadioButton mColdModeButton;
	protected RadioButton mHotModeButton;
	protected RadioButton mWindModeButton;
	protected RadioButton mAutoModeButton;
	protected View mEnergyView;
	protected View mQuickSettingsView;
	protected RadioGroup mSpeedGroupView;
	
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_smartdevice_detail_air_osd);
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		// With no device, no view is looked up; onInitViews returns early in the same case.
		if (mDevice == null) {
			return;
		}
		mModeGroup = (RadioGroup)findViewById(R.id.modes_group);
		mColdModeButton = (RadioButton)findViewById(R.id.cold);
		mHotModeButton = (RadioButton)findViewById(R.id.hot);
		mWindModeButton = (RadioButton)findViewById(R.id.wind);
		mAutoModeButton = (RadioButton)findViewById(R.id.auto);
		// The mode group's listener is attached here, when the views are looked up, and not in
		// onInitViews.
		mModeGroup.setOnCheckedChangeListener(this);
		
		mEnergyView = findViewById(R.id.active_power_item);
		mEnergyView.setOnClickListener(this);
		
		mQuickSettingsView = findViewById(R.id.program_item);
		mQuickSettingsView.setOnClickListener(this);
		mSpeedGroupView = (RadioGroup)findViewById(R.id.speed_group);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.program_item:
				// Chart address built from the equipment id and the min and max setting values.
				String url = "http://api.vendor.example/chart.jsp?id=" + mDevice.getDeviceEntity().getEquipmentid() + "&min=" + mDevice.getMinTptSetting() + "&max=" + mDevice.getMaxTptSetting();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("title", getString(R.string.program));
				bundle.putBoolean("vertScreen", false);
				launch(AirOSDSmartDeviceDetailActivity.this, WebViewActivity.class, bundle);
				HashMap<String, String> params = new HashMap<>();
				params.put("device", mDevice.getDeviceEntity().getPrdtype());
				UmengUtil.Event(AirOSDSmartDeviceDetailActivity.this, UmengUtil.UmengEventId.EventProgram, params);
				mDrawerLayout.closeDrawer(Gravity.END);
				break;
		}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		if (mDevice == null) {
			return;
		}
		
		final AirOsdDevice airSmartDevice = (AirOsdDevice) mDevice;
		String mode = airSmartDevice.getMode();
		// "FF" marks an unknown mode
		if (!mode.equals("FF")) {
			// The code is parsed as decimal, so "01" becomes 1 and checks cold; unlisted codes
			// leave the group as it was.
			switch (Integer.parseInt(mode)) {
			case 0:
				mModeGroup.check(R.id.wind);
				break;
				
			case 1:
				mModeGroup.check(R.id.cold);
				break;
				
			case 2:
				mModeGroup.check(R.id.hot);
				break;
				
			case 3:
				mModeGroup.check(R.id.auto);
				break;
			}
		}
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AirOsdDevice device = (AirOsdDevice) mDevice;
		switch (checkedId) {
		case R.id.auto:
			device.setMode("03");
			device.commit(null);
			// controlView is reloaded from mDevice right after the commit, so it shows the new
			// mode.
			controlView.initData(mDevice);
			break;
			
		case R.id.cold:
			device.setMode( "01");
			device.commit(null);
			controlView.initData(mDevice);
			break;
			
		case R.id.hot:
			device.setMode("02");
			device.commit(null);
			controlView.initData(mDevice);
			break;
			
		case R.id.wind:
			device.setMode("00");
			device.commit(null);
			controlView.initData(mDevice);
			break;		
		}	
		// This runs after every checked change, including an id that matches no case.
		notifySmartDeviceDataChanged();
	}
}
