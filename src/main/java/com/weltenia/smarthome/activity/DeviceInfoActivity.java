/*
 * Shows a device's identity and version details. It reads a DeviceEntity passed in the launching
 * intent and copies nine of its fields into text views. onFindViews must run before onInitViews,
 * because the setText calls use the views it looks up.
 */
package com.weltenia.smarthome.activity;

import android.widget.TextView;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class DeviceInfoActivity extends BaseActivity {

	private TextView mProductType;
	private TextView mMac;
	private TextView mSlaveid;
	private TextView mHardware;
	private TextView mSoft;
	private TextView mClientcode;
	private TextView mBatch_number;
	private TextView mProductNumb;
	private TextView mBootloader;
	
	@Override
	protected void onInit() {
			super.onInit();
			setContentView(R.layout.activity_deviceinfo);
		}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		// The title comes from a string resource and is not taken from the device.
		ActionBar actionbar=(ActionBar) findViewById(R.id.actionbar);
		actionbar.setTitle(getString(R.string.device_info));
		mProductType=(TextView)findViewById(R.id.productType);
		mMac=(TextView)findViewById(R.id.mac);
		mSlaveid=(TextView)findViewById(R.id.slaveid);
		mHardware=(TextView)findViewById(R.id.hardware);
		mSoft=(TextView)findViewById(R.id.soft);
		mClientcode=(TextView)findViewById(R.id.clientcode);
		mBatch_number=(TextView)findViewById(R.id.batch_number);
		mProductNumb=(TextView)findViewById(R.id.productNumb);
		mBootloader=(TextView)findViewById(R.id.bootloader);
		
	}

	@Override
	protected void onInitViews() {
			super.onInitViews();
			// The entity must be a Parcelable stored under "deviceInfo" in the intent extras. The
			// extras and the entity are both dereferenced without a check, so launching this
			// screen without them throws.
			DeviceEntity de = getIntent().getExtras().getParcelable("deviceInfo");
			mProductType.setText(de.getPrdtype());
			mMac.setText(de.getMac());
			mSlaveid.setText(de.getSlaveid());
			mHardware.setText(de.getHardversion());
			mSoft.setText(de.getSoftversion());
			mClientcode.setText(de.getCustomercode());
			mBatch_number.setText(de.getBatchnum());
			mProductNumb.setText(de.getPrdno());
			mBootloader.setText(de.getBootloaderversion());
	}
		
}
