/*
 * Shows a temperature control view bound to a device that is built locally in mock mode.
 * onFindViews gives that device a setpoint of 45 within a range of 35 to 60, hands it to the
 * control view and prints the setpoint. A broadcast receiver is registered in onInit and removed
 * in onDestroy. On each data-change broadcast it re-prints the setpoint, and it rebinds the
 * control view when the broadcast asks for a refresh.
 */
package com.weltenia.smarthome.activity.beijing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.ThermalControlView;

import java.text.DecimalFormat;

public class HotWaterActivity extends BaseActivity {

    private ActionBar mActionBar;
    protected ThermalControlView controlView;
    protected SmartDevice mDevice;
    protected TextView mDegreeTv;
    protected TextView mInnerTv;
    protected SmartDeviceDataChangeReceiver mReceiver;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_lulot_demo);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired on this
        // same field.
        mReceiver = new SmartDeviceDataChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SmartDeviceDataChangeReceiver.ACTION);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.center_hotwater_system);
        mDevice = new SmartDevice(this);
        DeviceEntity entity = new DeviceEntity();
        entity.setPrdtype("00000001");
        mDevice.setTptSetting(45f);
        mDevice.setMinTptSetting(35f);
        mDevice.setMaxTptSetting(60f);
        mDevice.setDeviceEntity(entity);
        mDevice.setMock(true);
        controlView = (ThermalControlView) findViewById(R.id.thermalControlView);
        controlView.initData(mDevice);
        mDegreeTv = (TextView) findViewById(R.id.degree);
        mInnerTv = (TextView) findViewById(R.id.inner);

        mInnerTv.setText(getString(R.string.water_temp,40));
        setTempView();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    /**
     * Formats with at most one decimal and no trailing zero, so 45.0 shows as "45" and 45.5 as
     * "45.5".
     */
    protected void setTempView() {
        DecimalFormat df = new DecimalFormat("#.#");
        mDegreeTv.setText(df.format(mDevice.getTptSetting()));
    }

    class SmartDeviceDataChangeReceiver extends BroadcastReceiver {
        public static final String ACTION = "smartdevice.data.change";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a "refresh" extra the flag defaults to false. Then only the text is updated,
            // and the control view keeps its current binding.
            boolean refresh = intent.getBooleanExtra("refresh", false);
            if (refresh) {
                controlView.initData(mDevice);
            }
            setTempView();
        }
    }
}
