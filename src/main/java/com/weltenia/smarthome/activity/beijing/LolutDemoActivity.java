/*
 * Shows a temperature control view for a device chosen by the MAC extras of the launching intent.
 * onFindViews builds a lookup key from those extras, fetches the device from DeviceManager, binds
 * it to the control view and prints its setpoint. A broadcast receiver is registered in onInit and
 * removed in onDestroy. On each data-change broadcast it re-prints the setpoint, and it rebinds
 * the control view when the broadcast carries a true refresh flag.
 */
package com.weltenia.smarthome.activity.beijing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.ThermalControlView;

import java.text.DecimalFormat;

public class LolutDemoActivity extends BaseActivity {

    private ActionBar mActionBar;
    protected ThermalControlView controlView;
    protected String mDeviceMac;
    protected String mSlaveMac;
    protected SmartDevice mDevice;
    protected TextView mDegreeTv;
    protected TextView mInnerTv;

    protected SmartDeviceDataChangeReceiver mReceiver;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_lulot_demo);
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
        mActionBar.setTitle(R.string.const_tmp_system);

        mDeviceMac = this.getIntent().getStringExtra("mac");
        mSlaveMac = this.getIntent().getStringExtra("slaveMac");
        // Both extras must be present. Hyphens are dropped and the two values are joined, so
        // "AA-BB" and "01-02" give the key "AABB0102".
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        // The device returned here is the one object that setTempView and the receiver both read.
        mDevice = DeviceManager.getSmartDevice(deviceKey);

        controlView = (ThermalControlView) findViewById(R.id.thermalControlView);
        controlView.initData(mDevice);
        mDegreeTv = (TextView) findViewById(R.id.degree);
        mInnerTv = (TextView) findViewById(R.id.inner);
        mInnerTv.setText(getString(R.string.inner_temp,20));

        setTempView();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    /**
     * Rounds to at most one decimal and drops a trailing zero, so 22.0 prints as "22".
     */
    protected void setTempView() {
        DecimalFormat df = new DecimalFormat("#.#");
        mDegreeTv.setText(df.format(mDevice.getTptSetting()));
    }

    class SmartDeviceDataChangeReceiver extends BroadcastReceiver {
        public static final String ACTION = "smartdevice.data.change";

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean refresh = intent.getBooleanExtra("refresh", false);
            if (refresh) {
                controlView.initData(mDevice);
            }
            setTempView();
        }
    }
}
