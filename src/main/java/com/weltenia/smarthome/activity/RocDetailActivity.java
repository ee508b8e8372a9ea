/*
 * Shows and controls a boiler held as a RocDevice. onInit loads the layout and fills an error-code
 * table, onFindViews binds the views and their click handlers, and onInitViews paints the fire,
 * power, temperature, season and error state from mDevice. Taps go through onClick to a power
 * toggle, a season toggle, a temperature picker dialog or a reset confirmation dialog, and each of
 * these user actions also sends a UmengUtil event. Every handler casts the inherited mDevice to
 * RocDevice, so the screen works only for that device type; setTempView refreshes just the
 * set-point label.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.api.device.RocDevice;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.WheelView;

import java.util.Arrays;
import java.util.HashMap;

public class RocDetailActivity extends SmartDeviceDetailActivity implements
		View.OnClickListener {
	private TextView mTmpSettingView;
	private TextView mActiveTmpView;
	private ActionBar mActionBar;
	private ImageView mFireImageView;
	private ImageView mOnOffImageView;
	private TextView mResetView;
	private TextView mErrorTv;
	private TextView mSeasonTv;
	/**
	 * Maps device exception codes to localized message text and is filled in onInit. Only E1 to E7
	 * and E9 are keys, so any other code, such as E8, takes the unknown-error branch in
	 * onInitViews.
	 */
	HashMap<String, String> ERROR_TABLE = new HashMap<String, String>();

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_roc_detail);

		ERROR_TABLE.put("E1", getString(R.string.error1));
		ERROR_TABLE.put("E2", getString(R.string.error2));
		ERROR_TABLE.put("E3", getString(R.string.error3));
		ERROR_TABLE.put("E4", getString(R.string.error4));
		ERROR_TABLE.put("E5", getString(R.string.error5));
		ERROR_TABLE.put("E6", getString(R.string.error6));
		ERROR_TABLE.put("E7", getString(R.string.error7));
		ERROR_TABLE.put("E9", getString(R.string.error9));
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
		mSeasonTv = (TextView) findViewById(R.id.season);
		mSeasonTv.setOnClickListener(this);
	}

	@Override
	protected void onInitViews() {
		// Nothing can be drawn until a device is present, so the views keep their layout defaults.
		if (mDevice == null) {
			return;
		}
		RocDevice device = (RocDevice) mDevice;
		mFireImageView
				.setImageResource(device.isFire() ? R.mipmap.fire_state
						: R.mipmap.fire_state_off);
		mOnOffImageView
				.setImageResource(device.isStatusOnOff() ? R.mipmap.device_open
						: R.mipmap.device_closed);
		mActiveTmpView.setText(device.getTempActive() + "℃");
		mTmpSettingView.setText(device.getTempSetting() + "℃");
		// Season 0 gets the winter label. Any other value, not just 1, gets the summer label.
		boolean isWinter = device.getSeason() == 0 ? true : false;
		mSeasonTv.setText(isWinter ? "冬" : "夏");

		final boolean hasException = device.getException();
		String code = device.getExceptionCode();
		if (hasException) {
			mErrorTv.setVisibility(View.VISIBLE);
			// For a known code, the template wraps the table text and the raw code is appended, so
			// E3 shows the formatted error3 message followed by E3. An unknown code shows the
			// generic prefix plus the code, and a null code appends the text null.
			if (ERROR_TABLE.containsKey(code)) {
				mErrorTv.setText(getString(R.string.error_template,
						ERROR_TABLE.get(code)) + code);
			} else {
				mErrorTv.setText(getString(R.string.unknown_error) + code);
			}

		} else {
			mErrorTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		RocDevice device = (RocDevice) mDevice;
		switch (v.getId()) {
		case R.id.setting:
			showTempSetting();
			break;
		case R.id.reset:
			showResetDialog();
			break;
		case R.id.onoff:
			// Flips the power state, then redraws the icon from isStatusOnOff() after the call, so
			// the icon follows whatever state open() leaves behind.
			device.open(!device.isStatusOnOff());
			mOnOffImageView
					.setImageResource(device.isStatusOnOff() ? R.mipmap.device_open
							: R.mipmap.device_closed);
			notifySmartDeviceDataChanged();
			//友盟统计开关
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("device", mDevice.getDeviceEntity().getPrdtype());
			params.put("on",device.isStatusOnOff()?"false":"true");
			UmengUtil.Event(RocDetailActivity.this,UmengUtil.UmengEventId.EventBoilerLock,params);
			break;
		case R.id.season:
			// Toggles the season: 0 becomes 1 and any other value becomes 0. The label is chosen
			// from the old value, so it already matches the new season before any reply arrives.
			boolean isWinter = device.getSeason() == 0 ? true : false;
			device.setSeason(isWinter ? 1 : 0);
			device.commit(null);
			mSeasonTv.setText(isWinter ? "夏" : "冬");
			//友盟统计热水器设置季节
			UmengUtil.Event(RocDetailActivity.this,UmengUtil.UmengEventId.EventBoilerSeason,new HashMap<String,String>());
			break;
		default:
			break;
		}
	}

	@Override
	protected void setTempView() {
		mTmpSettingView.setText(((RocDevice) mDevice).getTempSetting() + "℃");
	}

	/**
	 * On Reset the dialog is dismissed, the success toast is shown and the reset event is logged;
	 * Cancel only dismisses.
	 */
	protected void showResetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.reset_boiler_message);
		builder.setTitle(R.string.reset_boiler);
		builder.setPositiveButton(R.string.reset,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						RocDetailActivity.this.toast(getString(R.string.reset_success));
						RocDevice mDevice = (RocDevice) RocDetailActivity.this.mDevice;
						//友盟统计热水器重置
						UmengUtil.Event(RocDetailActivity.this,UmengUtil.UmengEventId.EventBoilerReset,new HashMap<String,String>());
					}
				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	protected void showTempSetting() {
		// Builds the 55 labels 31℃ to 85℃, so a list index equals temperature minus 31; for
		// example, 60℃ sits at index 29. The same offset maps the current set point into the wheel
		// and the chosen index back to a temperature.
		String[] temp = new String[85 - 31 + 1];
		for (int i = 31; i <= 85; i++) {
			temp[i - 31] = i + "℃";
		}

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_setting_temp, null);
		final WheelView wva = (WheelView) view.findViewById(R.id.main_wv);
		wva.setSeletion(((RocDevice) mDevice).getTempSetting() - 31);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_water_temp);
		builder.setView(view);
		builder.create();
		// show() creates and displays the dialog and returns it, and the button handlers keep this
		// reference to dismiss it.
		final AlertDialog dialog = builder.show();
		// OK and cancel are views in the inflated layout rather than dialog buttons, so their
		// listeners are attached to the views directly.
		Button okButton = (Button) view.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String selectItem = wva.getSeletedItem();
				mTmpSettingView.setText(selectItem);
				RocDevice device = (RocDevice) mDevice;
				// The label takes the wheel's text while the device gets the number index plus 31.
				// Both come from the same selection, so they agree.
				device.setTemp(wva.getSeletedIndex() + 31);
				dialog.dismiss();
				//友盟统计热水器温度设置
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("device", mDevice.getDeviceEntity().getPrdtype());
				params.put("T", (wva.getSeletedIndex() + 31)+"");
				UmengUtil.Event(RocDetailActivity.this,UmengUtil.UmengEventId.EventBoilerT,params);
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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

}
