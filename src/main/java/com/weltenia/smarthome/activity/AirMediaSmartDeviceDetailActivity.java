/*
 * Shows and edits the mode and fan speed of an AirMedia device on the shared smart-device detail
 * screen. onFindViews looks up the controls only when a device exists. onInitViews shows the
 * device's current mode and speed, and the listeners write new two-digit codes into mDevice and
 * commit them. In this mode table, 1 is cold and 2 is hot, with 0 wind and 3 auto. Speed codes 0
 * to 3 stand for auto, weak, mid and strong.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.AirMediaDevice;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;

import java.util.HashMap;

public class AirMediaSmartDeviceDetailActivity extends SmartDeviceDetailActivity implements RadioGroup.OnCheckedChangeListener {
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
		setContentView(R.layout.activity_smartdevice_detail_air_media);
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		// Lookups are skipped when there is no device; onInitViews returns early in the same case.
		if (mDevice == null) {
			return;
		}
		mModeGroup = (RadioGroup)findViewById(R.id.modes_group);
		mColdModeButton = (RadioButton)findViewById(R.id.cold);
		mHotModeButton = (RadioButton)findViewById(R.id.hot);
		mWindModeButton = (RadioButton)findViewById(R.id.wind);
		mAutoModeButton = (RadioButton)findViewById(R.id.auto);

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
				// Same chart address as the other air screens: equipment id plus the min and max
				// setting values.
				String url = "http://api.vendor.example/chart.jsp?id=" + mDevice.getDeviceEntity().getEquipmentid() + "&min=" + mDevice.getMinTptSetting() + "&max=" + mDevice.getMaxTptSetting();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("title", getString(R.string.program));
				bundle.putBoolean("vertScreen", false);
				launch(AirMediaSmartDeviceDetailActivity.this, WebViewActivity.class, bundle);
				HashMap<String, String> params = new HashMap<>();
				params.put("device", mDevice.getDeviceEntity().getPrdtype());
				UmengUtil.Event(AirMediaSmartDeviceDetailActivity.this, UmengUtil.UmengEventId.EventProgram, params);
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
		
		final AirMediaDevice airSmartDevice = (AirMediaDevice)mDevice;
		String mode = airSmartDevice.getMode();
		// "FF" marks an unknown mode
		if (!mode.equals("FF")) {
			// The code is parsed as decimal, so "02" becomes 2 and checks hot, the reverse of the
			// AirKing table.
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
		// This is attached after the initial check, so displaying the stored mode does not commit
		// it back.
		mModeGroup.setOnCheckedChangeListener(this);

		String curSpeed = airSmartDevice.getWindSpeed();
		if (curSpeed != null && !curSpeed.equals("FF")) {
			int speed = Integer.parseInt(curSpeed);
			// The array is indexed by the parsed code, so "02" gives index 2 and checks mid_wind.
			// Its order must match the codes the listener below writes.
			int[] speedIds = new int[]{R.id.auto_wind, R.id.weak_wind, R.id.mid_wind, R.id.strong_wind};
			mSpeedGroupView.check(speedIds[speed]);
		}
		// Each button writes its own index in speedIds as a two-digit code, so what is read back
		// shows the same button.
		mSpeedGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.weak_wind:
					airSmartDevice.setWindSpeed("01");
					mDevice.commit(null);
					break;

				case R.id.mid_wind:
					airSmartDevice.setWindSpeed("02");
					mDevice.commit(null);
					break;

				case R.id.strong_wind:
					airSmartDevice.setWindSpeed("03");
					mDevice.commit(null);
					break;

				case R.id.auto_wind:
					airSmartDevice.setWindSpeed("00");
					mDevice.commit(null);
					break;
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AirMediaDevice airSmartDevice = (AirMediaDevice)mDevice;
		switch (checkedId) {
		case R.id.auto:
			airSmartDevice.setMode("03");
			airSmartDevice.commit(null);
			break;
			
		case R.id.cold:
			airSmartDevice.setMode("01");
			airSmartDevice.commit(null);
			break;
			
		case R.id.hot:
			airSmartDevice.setMode("02");
			airSmartDevice.commit(null);
			break;
			
		case R.id.wind:
			airSmartDevice.setMode("00");
			airSmartDevice.commit(null);
			break;
			
		}
		
		// This runs after every checked change, whether or not a case matched.
		notifySmartDeviceDataChanged();
	}
}
