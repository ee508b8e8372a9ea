/*
 * Shows a device's properties by looking up a live SmartDevice instead of receiving the data as a
 * parcel. The intent carries the gateway MAC and the slave MAC as strings. onInitViews joins them
 * into the DeviceManager lookup key, takes the device's DeviceEntity and fills the views found in
 * onFindViews.
 */
package com.weltenia.smarthome.activity;

import android.widget.TextView;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class DevicePropertiesActivity extends BaseActivity{

	/**
	 * These three fields are set in onInitViews and are protected, so subclasses can reuse the
	 * resolved device after initialisation.
	 */
	protected String mDeviceMac;
	protected String mSlaveMac;
	protected SmartDevice mDevice;

	private ActionBar mActionBar;
	private TextView mTypeTv;
	private TextView mMacTv;
	private TextView mSlaveIdTv;
	private TextView mVerHardwareTv;
	private TextView mVerSoftwareTv;
	private TextView mClientCodeTv;
	private TextView mMadePNTv;
	private TextView mMadeSNTv;
	private TextView mBootloaderTv;

	@Override
	protected void onInit() {
			super.onInit();
			setContentView(R.layout.activity_device_properties);
			mActionBar=(ActionBar) findViewById(R.id.actionbar);
			mActionBar.setTitle(R.string.device_properties);
	}

	@Override
	protected void onFindViews() {
			super.onFindViews();
			mTypeTv=(TextView) findViewById(R.id.type);
			mMacTv=(TextView) findViewById(R.id.mac);
			mSlaveIdTv=(TextView) findViewById(R.id.slaveid);
			mVerHardwareTv=(TextView) findViewById(R.id.version_hardware);
			mVerSoftwareTv=(TextView) findViewById(R.id.version_software);
			mClientCodeTv=(TextView) findViewById(R.id.clientcode);
			mMadePNTv=(TextView) findViewById(R.id.made_p_number);
			mMadeSNTv=(TextView) findViewById(R.id.made_s_number);
			mBootloaderTv=(TextView) findViewById(R.id.bootloader);
	}

	@Override
	protected void onInitViews() {
			super.onInitViews();
			mDeviceMac=getIntent().getStringExtra("mac");
			mSlaveMac=getIntent().getStringExtra("slaveMac");
			// Dashes are stripped from both MACs before they are joined. For example, "AA-BB" and
			// "01-02" give the key "AABB0102". Both extras must be present, because replace is
			// called on each of them without a null check.
			String deviceKey=mDeviceMac.replace("-", "")+mSlaveMac.replace("-", "");
			mDevice=DeviceManager.getSmartDevice(deviceKey);
			// getSmartDevice's result is used directly, so this assumes the key matches a device
			// already registered with DeviceManager.
			DeviceEntity de=mDevice.getDeviceEntity();

			mTypeTv.setText(de.getPrdtype());
			mMacTv.setText(de.getMac());
			mSlaveIdTv.setText(de.getSlaveid());
			// The hardware and software lines join a code and a version with a dash, for example
			// "H1-2.0". DeviceInfoActivity shows only the version.
			mVerHardwareTv.setText(de.getHardcode()+"-"+de.getHardversion());
			mVerSoftwareTv.setText(de.getSoftcode()+"-"+de.getSoftversion());
			mClientCodeTv.setText(de.getCustomercode());
			mMadePNTv.setText(de.getBatchnum());
			mMadeSNTv.setText(de.getPrdno());
			mBootloaderTv.setText(de.getBootloaderversion());
	}
		
}
