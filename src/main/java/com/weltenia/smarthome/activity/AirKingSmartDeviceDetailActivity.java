/*
 * Shows and edits the state of an AirKing device on a detail screen built on
 * SmartDeviceDetailActivity. onInit sets the layout. onFindViews looks up the mode group, the
 * speed group, the smooth-wind box and the drawer items. onInitViews copies the device's current
 * mode and wind speed onto those controls before it attaches their listeners. Each user change
 * writes a two-digit code back into the shared mDevice through a setter and sends it with
 * commit(null). The mode codes are 0 wind, 1 hot, 2 cold, 3 auto and 7 wet, and the same table is
 * used for reading and writing.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltenia.api.device.AirKingDevice;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;

import java.util.HashMap;

/**
 * The activity itself listens to the mode group, while the speed group and the smooth-wind box use
 * anonymous listeners.
 */
public class AirKingSmartDeviceDetailActivity extends SmartDeviceDetailActivity implements RadioGroup.OnCheckedChangeListener {
	protected RadioGroup mModeGroup;
	protected RadioButton mColdModeButton;
	protected RadioButton mHotModeButton;
	protected RadioButton mWindModeButton;
	protected RadioButton mAutoModeButton;
	protected RadioButton mWetModeButton;
	protected View mEnergyView;
	protected View mQuickSettingsView;
	
	protected RadioGroup mSpeedGroupView;
	protected CheckBox mSmoothWindView;
	
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_smartdevice_detail_air_king);
	}
	

	@Override
	protected void onFindViews() {
		super.onFindViews();
		// With no device, no view is looked up and every view field stays null; onInitViews has
		// the matching early return.
		if (mDevice == null) {
			return;
		}
		mModeGroup = (RadioGroup)findViewById(R.id.modes_group);
		mColdModeButton = (RadioButton)findViewById(R.id.cold);
		mHotModeButton = (RadioButton)findViewById(R.id.hot);
		mWindModeButton = (RadioButton)findViewById(R.id.wind);
		mAutoModeButton = (RadioButton)findViewById(R.id.auto);
		mWetModeButton = (RadioButton)findViewById(R.id.wet);
		
		mEnergyView = findViewById(R.id.active_power_item);
		mEnergyView.setOnClickListener(this);
		
		mQuickSettingsView = findViewById(R.id.program_item);
		mQuickSettingsView.setOnClickListener(this);
		
		mSpeedGroupView = (RadioGroup)findViewById(R.id.speed_group);
		mSmoothWindView = (CheckBox) findViewById(R.id.smooth_wind);
		 final AirKingDevice airSmartDevice = (AirKingDevice) mDevice;
		 // Only "01" ticks the box, and any other switch value leaves it clear. The box is set
		 // before its listener is attached, so showing this state does not commit it back.
		 if(airSmartDevice.getWindSwitch().equals("01")){
			 mSmoothWindView.setChecked(true);
		 }else {
			 mSmoothWindView.setChecked(false);
		}
		mSmoothWindView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking sends "01" and clearing sends "00", and each is committed at once.
				if (isChecked) {
					airSmartDevice.setWindSwitch("01");
					airSmartDevice.commit(null);
				} else {
                   airSmartDevice.setWindSwitch("00");
                   airSmartDevice.commit(null);
				}
			}
		});
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.program_item:
				// The chart page address carries the device's equipment id and its min and max
				// setting values as query parameters.
				String url = "http://api.vendor.example/chart.jsp?id=" + mDevice.getDeviceEntity().getEquipmentid() + "&min=" + mDevice.getMinTptSetting() + "&max=" + mDevice.getMaxTptSetting();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("title", getString(R.string.program));
				bundle.putBoolean("vertScreen", false);
				// The page opens in WebViewActivity, then an EventProgram event tagged with the
				// product type is reported and the end drawer is closed.
				launch(AirKingSmartDeviceDetailActivity.this, WebViewActivity.class, bundle);
				HashMap<String, String> params = new HashMap<>();
				params.put("device", mDevice.getDeviceEntity().getPrdtype());
				UmengUtil.Event(AirKingSmartDeviceDetailActivity.this, UmengUtil.UmengEventId.EventProgram, params);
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

		final AirKingDevice airSmartDevice = (AirKingDevice) mDevice;

		String mode = airSmartDevice.getMode();

		// "FF" marks an unknown mode
		if (!mode.equals("FF")) {
			// The code is parsed as decimal, so "07" becomes 7 and checks the wet button; a code
			// outside the five cases leaves the group as it was.
			switch (Integer.parseInt(mode)) {
			case 0:
				mModeGroup.check(R.id.wind);
				break;
				
			case 1:
				mModeGroup.check(R.id.hot);
				break;
				
			case 2:
				mModeGroup.check(R.id.cold);
				break;
				
			case 3:
				mModeGroup.check(R.id.auto);
				break;
				
			case 7:
				mModeGroup.check(R.id.wet);
				break;
			}		
		}
		
		// This is attached only after the initial check, so showing the stored mode does not reach
		// onCheckedChanged and get committed again.
		mModeGroup.setOnCheckedChangeListener(this);

		String  curSpeed =airSmartDevice.getWindSpeed();

		if(curSpeed !=null && !curSpeed.equals("FF")){
			// There are only two speed buttons. Parsed values below 5 show weak and 5 or more show
			// strong, so "01" shows weak and "05" shows strong; null or "FF" leave the group as it
			// was.
			if(Integer.parseInt(curSpeed)<5){
				mSpeedGroupView.check(R.id.weak_wind);
			}else {
				mSpeedGroupView.check(R.id.strong_wind);
			}
		}

		// Writes back the two codes that the display split expects: "01" for weak and "05" for
		// strong.
		mSpeedGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.weak_wind:

					airSmartDevice.setWindSpeed("01");
					mDevice.commit(null);
					break;

				case R.id.strong_wind:

					airSmartDevice.setWindSpeed("05");
					mDevice.commit(null);
					break;
				}
			}
		});
	}
	


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AirKingDevice airSmartDevice = (AirKingDevice) mDevice;

		switch (checkedId) {
		case R.id.auto:
			airSmartDevice.setMode("03");
			airSmartDevice.commit(null);
			break;
		case R.id.cold:
			airSmartDevice.setMode("02");
			airSmartDevice.commit(null);
			break;
			
		case R.id.hot:
			airSmartDevice.setMode( "01");
			airSmartDevice.commit(null);
			break;
			
		case R.id.wind:
			airSmartDevice.setMode("00");
			airSmartDevice.commit(null);
			break;
		case R.id.wet:
			airSmartDevice.setMode("07");
			airSmartDevice.commit(null);
			break;
		}
		// This runs after every checked change, including an id that matches no case.
		notifySmartDeviceDataChanged();
	}

}
