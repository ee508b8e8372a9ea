/*
 * Shows one boiler's state (flame, power, current and target temperature, error code) and lets the
 * user switch power, reset it, or pick a new target temperature. onInit fills the error-text table
 * and registers a receiver for "smartdevice.data.change", whose every broadcast calls onInitViews
 * to redraw all views from mDevice. Clicks go through onClick to the power toggle, the reset
 * dialog or the temperature wheel dialog. The wheel dialog writes the new setting into the device,
 * commits it, and restores the old value if the send fails.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.WheelView;

import java.util.Arrays;
import java.util.HashMap;

public class BoilerDetailActivity extends SmartDeviceDetailActivity implements
		View.OnClickListener {
	private ActionBar mActionBar;
	private TextView mTmpSettingView;
	private TextView mActiveTmpView;
	private ImageView mFireImageView;
	private ImageView mOnOffImageView;
	private TextView mResetView;
	private SmartDeviceDataChangeReceiver mReceiver;
	private TextView mErrorTv;
	
	/**
	 * Maps device error codes to localized text and is filled in onInit. A code with no entry,
	 * such as "E8", falls to the unknown-error branch of onInitViews.
	 */
	HashMap<String, String> ERROR_TABLE = new HashMap<String, String>();
	

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_boiler_detail);
		ERROR_TABLE.put("E1", getString(R.string.error1));
		ERROR_TABLE.put("E2", getString(R.string.error2));
		ERROR_TABLE.put("E3", getString(R.string.error3));
		ERROR_TABLE.put("E4", getString(R.string.error4));
		ERROR_TABLE.put("E5", getString(R.string.error5));
		ERROR_TABLE.put("E6", getString(R.string.error6));
		ERROR_TABLE.put("E7", getString(R.string.error7));
		ERROR_TABLE.put("E9", getString(R.string.error9));
		
		// The receiver is registered here on every onInit and unregistered in onDestroy.
		mReceiver = new SmartDeviceDataChangeReceiver();
		// Only this one action is matched. The receiver ignores the intent's extras and redraws
		// everything, so any broadcast of this action refreshes this screen.
		IntentFilter filter = new IntentFilter();
		filter.addAction("smartdevice.data.change");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onFindViews() {
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.boiler);

		mTmpSettingView = (TextView) findViewById(R.id.setting);
		mTmpSettingView.setOnClickListener(this);
		mActiveTmpView = (TextView) findViewById(R.id.tmp);
		mResetView = (TextView) findViewById(R.id.reset);
		mResetView.setOnClickListener(this);
		mFireImageView = (ImageView) findViewById(R.id.fire);
		mOnOffImageView = (ImageView) findViewById(R.id.onoff);
		mOnOffImageView.setOnClickListener(this);
		mErrorTv = (TextView) findViewById(R.id.exception);
	}

	@Override
	protected void onInitViews() {
		// mDevice can be unset when this runs, including when it is called from the receiver; the
		// views then keep their current content.
		if (mDevice == null) {
			return;
		}
		BoilerDevice device = (BoilerDevice) mDevice;
		mFireImageView.setImageResource(device.isFire() ? R.mipmap.fire_state
				: R.mipmap.fire_state_off);
		mOnOffImageView
				.setImageResource(device.isStatusOnOff() ? R.mipmap.device_open
						: R.mipmap.device_closed);
		mActiveTmpView.setText(device.getTempActive() + "℃");
		mTmpSettingView.setText(device.getTempSetting() + "℃");
		
		boolean hasException = device.getException();
		String code = device.getExceptionCode();
		if(hasException){
			mErrorTv.setVisibility(View.VISIBLE);
			// For a known code the template is filled with the table text and the raw code is
			// appended, so "E3" shows the error3 template text followed by "E3". An unknown code
			// shows the unknown-error text followed by the code.
			if( ERROR_TABLE.containsKey(code) ){
				mErrorTv.setText( getString(R.string.error_template , ERROR_TABLE.get(code)) + code );
			}else{
				mErrorTv.setText(getString(R.string.unknown_error) + code);
			}
		}else{
			mErrorTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// This cast assumes mDevice is a BoilerDevice. Unlike onInitViews, there is no null check
		// here.
		BoilerDevice device = (BoilerDevice) mDevice;
		switch (v.getId()) {
		case R.id.reset:
			showResetDialog();
			break;
		case R.id.onoff:
			// Flips power by passing the negation of the current state. The icon is then redrawn
			// from the state the device reports after the call.
			device.open(!device.isStatusOnOff());
			mOnOffImageView
					.setImageResource(device.isStatusOnOff() ? R.mipmap.device_open
							: R.mipmap.device_closed);
			notifySmartDeviceDataChanged();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("device", mDevice.getDeviceEntity().getPrdtype());
			params.put("on","" + !device.isStatusOnOff());
			UmengUtil.Event(this, UmengUtil.UmengEventId.EventBoilerLock, params);
			break;
		case R.id.setting:
			showTempSetting();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setTempView() {
		mTmpSettingView.setText(((BoilerDevice) mDevice).getTempSetting() + "℃");
	}

	protected void showResetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.reset_boiler_message);
		builder.setTitle(R.string.reset_boiler);
		builder.setPositiveButton(R.string.reset,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The success toast is shown before device.reset() is called, so it does
						// not wait for any reply from the device.
						toast(getString(R.string.reset_success));

						BoilerDevice device = (BoilerDevice) mDevice;
						device.reset();
						UmengUtil.Event(BoilerDetailActivity.this,
								UmengUtil.UmengEventId.EventBoilerReset, new HashMap<String, String>());

					}
				});

		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	protected void showTempSetting() {
		// Holds 50 labels for 36 to 85 inclusive, with index = temperature − 36. For example, 60℃
		// sits at index 24.
		final String[] temp = new String[50];
		for(int i = 36 ; i <= 85 ; i++){
			temp[i-36] = i + "℃";
		}
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_setting_temp, null);
		final WheelView wva = (WheelView) view.findViewById(R.id.main_wv);
		// Converts the stored setting to a wheel index with the same offset, so a setting of 45
		// selects index 9. The setting must lie within 36..85 to map onto an entry.
		wva.setSeletion(((BoilerDevice) mDevice).getTempSetting() - 36);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_water_temp);
		builder.setView(view);
		builder.create();
		// Kept final so the OK and cancel handlers below can dismiss the same dialog instance.
		final AlertDialog dialog = builder.show();
		Button okButton = (Button) view.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectItem = wva.getSeletedItem();
				// The label is updated before the commit result is known. The failure path below
				// puts the old value back.
				mTmpSettingView.setText(selectItem);
				final BoilerDevice device = (BoilerDevice) mDevice;
				// Captured before the device is overwritten, so the failure callback can roll back
				// to it.
				final int oldTpt = device.getTempSetting();
				device.setTempSetting(wva.getSeletedIndex() + 36);
				device.commit(new DataSendDelegate() {
					@Override
					public void notifyTcpPacketSendSucceed(Object obj) {
					}

					@Override
					public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus device_status) {
						// Posting to the main looper runs the view and toast updates on the UI
						// thread, whichever thread delivers the failure. The rollback happens 1000
						// ms later.
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									@Override
									public void run() {
										device.setTempSetting(oldTpt);
										mTmpSettingView.setText(oldTpt + "");
										Toast.makeText(
												BoilerDetailActivity.this,
												R.string.network_error_fail,
												Toast.LENGTH_SHORT).show();
									}
								}, 1000);
					}
				});
				// The dialog closes as soon as the commit is started; it does not wait for success
				// or failure.
				dialog.dismiss();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("device", mDevice.getDeviceEntity().getPrdtype());
				// Logs the chosen temperature, not the index. Index 9 is logged as "45".
				params.put("T",
						(wva.getSeletedIndex() + 36) + "");
				UmengUtil.Event(BoilerDetailActivity.this, UmengUtil.UmengEventId.EventBoilerT, params);
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		wva.setOffset(1);
		wva.setItems(Arrays.asList(temp));
		wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
			}
		});
	}

	/**
	 * Its only job is to redraw the screen through onInitViews when the registered action arrives.
	 */
	class SmartDeviceDataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onInitViews();
		}
	}

}
