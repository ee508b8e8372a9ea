/*
 * Reads a plug's advanced settings when the screen opens and lets the user change them. onInit
 * looks the device up in DeviceManager, listens for status changes and asks for the 02 data. When
 * getReserved2 is set, the receiver calls showSettings, which fills in the values and shows the
 * panel. Tapping a temperature row builds that row's allowed values and opens a wheel dialog.
 * Ticking a box or confirming a wheel sets the field on the device and sends it with commit2.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PlugDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.WheelView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Advanced settings of a plug (PlugDevice), its sub 02 data: temperature calibration, highest and
 * lowest set temperature, built-in and external sensor, indicator light. The plug does not send
 * these with its status, so the screen reads them when it opens and can be changed once they are
 * in; each change is written to the plug with commit2.
 */
public class PlugSettingActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;
    /**
     * Shared by the receiver and every handler, so onInit must find it before any of them runs.
     */
    protected PlugDevice mDevice;
    protected String mDeviceMac;
    protected String mSlaveMac;

    private View mSettingsView;
    private TextView mCalibrationTv;
    private TextView mMaxTv;
    private TextView mMinTv;
    private CheckBox mInnerSensorView;
    private CheckBox mOuterSensorView;
    private CheckBox mIndicatorView;

    /** The plug's status change after the read: its sub 02 data is in, or the read failed. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status broadcasts come for every device; only one that carries this plug's MAC goes
            // on.
            if (!mDevice.getDeviceEntity().getMac().equals(intent.getStringExtra("mac"))) {
                return;
            }
            // A non-null getReserved2 is taken as the sign that the 02 data is in. While the plug
            // stays connected without it, the screen keeps waiting and shows no message.
            if (mDevice.getReserved2() != null) {
                showSettings();
            } else if (mDevice.getStatus() != AbstractSmartDevice.DeviceStatus.CONNECTTED) {
                toast(getString(R.string.network_error_fail));
            }
        }
    };

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_plug_setting);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.advance_setting);

        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        // This is the key DeviceManager stores devices under: the MAC and the slave id with their
        // dashes removed, joined together. Both extras must be present.
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        mDevice = (PlugDevice) DeviceManager.getSmartDevice(deviceKey);
        // The receiver is registered before the read is asked for, so an answer that arrives
        // quickly is not missed.
        registerReceiver(mReceiver, new IntentFilter("smartdevice.status.change"));
        mDevice.getDeviceData("02");
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mSettingsView = findViewById(R.id.settings);
        mCalibrationTv = (TextView) findViewById(R.id.calibration);
        mMaxTv = (TextView) findViewById(R.id.max_temp);
        mMinTv = (TextView) findViewById(R.id.min_temp);
        mInnerSensorView = (CheckBox) findViewById(R.id.inner_sensor);
        mOuterSensorView = (CheckBox) findViewById(R.id.outer_sensor);
        mIndicatorView = (CheckBox) findViewById(R.id.indicator);
        findViewById(R.id.calibration_item).setOnClickListener(this);
        findViewById(R.id.max_item).setOnClickListener(this);
        findViewById(R.id.min_item).setOnClickListener(this);
        // Until the plug's data is in there is nothing to change.
        mSettingsView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onInit.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /** Shows the plug's values; the boxes are filled before their listeners are set, so this sends nothing. */
    protected void showSettings() {
        // Also called after each wheel choice, so the texts show the values just set on the
        // device.
        mCalibrationTv.setText(degrees(mDevice.getTptCalibrated()));
        mMaxTv.setText(degrees(mDevice.getMaxTptSetting()));
        mMinTv.setText(degrees(mDevice.getMinTptSetting()));
        // On a repeat call the old listener is still attached, so it is removed before setChecked
        // changes the boxes.
        mInnerSensorView.setOnCheckedChangeListener(null);
        mOuterSensorView.setOnCheckedChangeListener(null);
        mIndicatorView.setOnCheckedChangeListener(null);
        mInnerSensorView.setChecked(mDevice.getSensorType() == 1);
        mOuterSensorView.setChecked(mDevice.getSensorExtenal() == 1);
        mIndicatorView.setChecked(mDevice.getLedType() == 1);
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box sends 1 and an unchecked one sends 0, the same 1 that showSettings
                // tests for.
                int value = isChecked ? 1 : 0;
                switch (buttonView.getId()) {
                    case R.id.inner_sensor:
                        mDevice.setSensorType(value);
                        break;
                    case R.id.outer_sensor:
                        mDevice.setSensorExtenal(value);
                        break;
                    case R.id.indicator:
                        mDevice.setLedType(value);
                        break;
                }
                // One listener serves all three boxes by view id, and every change is sent at
                // once.
                mDevice.commit2();
            }
        };
        mInnerSensorView.setOnCheckedChangeListener(listener);
        mOuterSensorView.setOnCheckedChangeListener(listener);
        mIndicatorView.setOnCheckedChangeListener(listener);
        mSettingsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        List<Float> values = new ArrayList<Float>();
        switch (v.getId()) {
            case R.id.calibration_item:
                // -5 to +5 degrees in half degrees
                for (float t = -5; t <= 5; t += 0.5f) {
                    values.add(t);
                }
                // Half steps are exact in float, so the list holds exactly 21 values from -5 to 5,
                // with no drift.
                showWheel(v.getId(), R.string.temp_calibration, values, mDevice.getTptCalibrated());
                break;
            case R.id.max_item:
                // above the lowest setting, up to 35 degrees
                for (float t = mDevice.getMinTptSetting() + 1; t <= 35; t++) {
                    values.add(t);
                }
                // With the lowest setting at 16, the list runs from 17 to 35, which is 19 values,
                // so the highest can never be set at or below the lowest.
                showWheel(v.getId(), R.string.max_set_temp, values, mDevice.getMaxTptSetting());
                break;
            case R.id.min_item:
                // from 5 degrees, below the highest setting
                for (float t = 5; t <= mDevice.getMaxTptSetting() - 1; t++) {
                    values.add(t);
                }
                // With the highest setting at 28, the list runs from 5 to 27, which is 23 values.
                showWheel(v.getId(), R.string.min_set_temp, values, mDevice.getMinTptSetting());
                break;
        }
    }

    /** A wheel of the values with the current one selected; OK gives the plug the chosen one. */
    protected void showWheel(final int item, int title, final List<Float> values, float current) {
        List<String> texts = new ArrayList<String>();
        for (Float value : values) {
            texts.add(degrees(value));
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_setting_temp, null);
        final WheelView wheel = (WheelView) view.findViewById(R.id.main_wv);
        // indexOf matches by Float equality. A current value that is not in the list, say a
        // calibration of 0.3, gives -1, and the wheel then starts on the first entry.
        wheel.setSeletion(Math.max(values.indexOf(current), 0));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected index points into values, and texts was built from values in the
                // same order.
                float value = values.get(wheel.getSeletedIndex());
                switch (item) {
                    case R.id.calibration_item:
                        mDevice.setTptCalibrated(value);
                        break;
                    case R.id.max_item:
                        mDevice.setMaxTptSetting(value);
                        break;
                    case R.id.min_item:
                        mDevice.setMinTptSetting(value);
                        break;
                }
                // The value is sent before showSettings redraws from the device, so the screen
                // shows what was just set.
                mDevice.commit2();
                showSettings();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        wheel.setOffset(1);
        wheel.setItems(texts);
    }

    private static String degrees(float value) {
        // "#.#" keeps at most one decimal and drops a zero one: 25.0 becomes 25℃, and -2.5 stays
        // -2.5℃.
        return new DecimalFormat("#.#").format(value) + "℃";
    }
}
