/*
 * Shows and edits a power distributor's buzzer, its automatic mode, its current power and its
 * overload limit. The mode is off at 0xFF and otherwise one of 0x00, 0x01 or 0x02. onInit resolves
 * the device and registers a receiver for "smartdevice.data.change"; that receiver re-syncs the
 * switch, the power text and the mode views. Each mode or buzzer edit is a setter followed by
 * commit(null), and toggling the switch also broadcasts "smartdevice.status.change" with the
 * device type and mac. The menu rows open PowerSettingActivity and PowerDeviceListActivity with
 * the same two extras.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;

public class PowerDistDetailActivity extends BaseActivity implements View.OnClickListener {

    protected PowerDistributer mDevice;
    protected TextView mCntView;
    protected TextView mPowerView;
    protected String mDeviceMac;
    protected String mSlaveMac;
    protected TextView mMaxPayloadView;
    protected CheckBox mDeviceOnOffView;
    private CheckBox mBuzzerToggleView;
    private ImageView mSlideMenu;
    private View mBackView;
    protected DrawerLayout mDrawerLayout;
    protected TextView mModeDescTv;
    protected TextView mToggleDescTv;
    protected RadioGroup mModeGroupView;
    protected View mCloseDescView;
    protected View mModeSelectView;
    private SmartDeviceDataChangeReceiver mReceiver;
    protected View mLeftDrawer;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_smartdevice_detail_power);

        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        // Builds the same key as PowerDeviceListActivity, so both screens resolve the same device;
        // both extras must be set.
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        mDevice = (PowerDistributer) DeviceManager.getSmartDevice(deviceKey);
        mReceiver = new SmartDeviceDataChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smartdevice.data.change");
        // This receiver is registered in onInit and unregistered in onDestroy.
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

        mBackView = findViewById(R.id.back_action);
        mBackView.setOnClickListener(this);

        mSlideMenu = (ImageView) findViewById(R.id.slide_action);
        mSlideMenu.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.power_manager);

        mBuzzerToggleView = (CheckBox) findViewById(R.id.buzzer_toggle);
        // "01" shows as on and any other value as off. The box is set before its listener is
        // attached, so the initial state is not committed back.
        mBuzzerToggleView.setChecked(mDevice.getBuzzer().equals("01"));
        mBuzzerToggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDevice.setBuzzer(isChecked ? "01" : "00");
                mDevice.commit(null);
            }
        });
        mDeviceOnOffView = (CheckBox) findViewById(R.id.device_on);
        // Checked for any mode other than 0xFF. It is set before the listener below is attached,
        // so opening the screen commits nothing and sends no broadcast.
        mDeviceOnOffView.setChecked(mDevice.getMode() != 0xFF);
        mDeviceOnOffView
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            // Switching on re-applies the currently checked radio button, which
                            // sets and commits that mode before the UI is synced to it. When the
                            // device already runs a mode (it switched itself on and the receiver
                            // checks the box), that mode is kept.
                            if (mDevice.getMode() == 0xFF) {
                                // If no button is checked, this returns -1 and onRadioChecked does
                                // nothing, so the mode stays 0xFF. The final else branch below
                                // then checks power_s_first, which fires the radio listener and
                                // commits mode 0x02.
                                int checkedId = mModeGroupView.getCheckedRadioButtonId();
                                onRadioChecked(checkedId);
                            }
                            mCloseDescView.setVisibility(View.GONE);
                            mModeSelectView.setVisibility(View.VISIBLE);
                            mToggleDescTv.setText(getString(R.string.power_auto_config_enable));
                            // Checking a button other than the selected one fires the radio
                            // listener, which sets and commits that same mode again.
                            if (mDevice.getMode() == 0x00) {
                                mModeGroupView.check(R.id.power_t_first);
                                mModeDescTv.setText(getString(R.string.power_desc_t));
                            } else if (mDevice.getMode() == 0x01) {
                                mModeGroupView.check(R.id.power_p_first);
                                mModeDescTv.setText(getString(R.string.power_desc_p));
                            } else {
                                mModeGroupView.check(R.id.power_s_first);
                                mModeDescTv.setText(getString(R.string.power_desc_s));
                            }
                        } else {
                            // The last checked radio button is left as it is, so switching back on
                            // re-applies it.
                            mDevice.setMode(0xFF);
                            mDevice.commit(null);
                            mCloseDescView.setVisibility(View.VISIBLE);
                            mModeSelectView.setVisibility(View.GONE);
                            mToggleDescTv.setText(getString(R.string.power_auto_config_disable));
                        }
                        notifySmartDeviceDataChanged();
                    }
                });

        // Found after the on/off listener is attached but before any user toggle can reach it, and
        // before initToggleViews uses them.
        mModeGroupView = (RadioGroup) findViewById(R.id.modes_group);
        mToggleDescTv = (TextView) findViewById(R.id.toggle_desc);
        mModeDescTv = (TextView) findViewById(R.id.mode_desc);
        mCloseDescView = findViewById(R.id.close_desc);
        mModeSelectView = findViewById(R.id.mode_selector);

        // Runs before the radio listener is attached just below, so the initial check neither
        // calls onRadioChecked nor commits a mode.
        initToggleViews();

        mModeGroupView
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        onRadioChecked(checkedId);
                    }
                });

        mCntView = (TextView) findViewById(R.id.count);
        findViewById(R.id.more_setting_item).setOnClickListener(this);
        findViewById(R.id.asso_item).setOnClickListener(this);

        mMaxPayloadView = (TextView) findViewById(R.id.max_payload);
        mMaxPayloadView.setText(getString(R.string.overload_power_value, mDevice.getMaxPower()));

        mPowerView = (TextView) findViewById(R.id.power);
        int power = mDevice.getPower();
        // Concatenating with "" makes a CharSequence; passing the int itself would select
        // setText(int) and look up a string resource with that number.
        mPowerView.setText("" + power);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLeftDrawer = findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }

    /**
     * Mirrors the device mode into the views without committing anything itself. 0x00 checks
     * power_t_first and 0x01 checks power_p_first; every other value that is not 0xFF, not only
     * 0x02, checks power_s_first.
     */
    protected void initToggleViews() {
        if (mDevice.getMode() == 0xFF) {
            mCloseDescView.setVisibility(View.VISIBLE);
            mModeSelectView.setVisibility(View.GONE);
            mToggleDescTv.setText(getString(R.string.power_auto_config_disable));
        } else {
            mCloseDescView.setVisibility(View.GONE);
            mModeSelectView.setVisibility(View.VISIBLE);
            mToggleDescTv.setText(getString(R.string.power_auto_config_enable));
            if (mDevice.getMode() == 0x00) {
                mModeGroupView.check(R.id.power_t_first);
                mModeDescTv.setText(getString(R.string.power_desc_t));
            } else if (mDevice.getMode() == 0x01) {
                mModeGroupView.check(R.id.power_p_first);
                mModeDescTv.setText(getString(R.string.power_desc_p));
            } else {
                mModeGroupView.check(R.id.power_s_first);
                mModeDescTv.setText(getString(R.string.power_desc_s));
            }
        }
    }

    protected void notifySmartDeviceDataChanged() {
        // Uses a different action from the one this screen's receiver is registered for, so the
        // broadcast does not come back into onReceive here.
        Intent intent = new Intent("smartdevice.status.change");
        intent.putExtra("type", mDevice.getDeviceEntity().getPrdtype());
        intent.putExtra("mac", mDevice.getDeviceEntity().getMac());
        sendBroadcast(intent);
    }

    class SmartDeviceDataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling setChecked here can fire the on/off listener, which then keeps the device's
            // own mode and sends another broadcast.
            mDeviceOnOffView.setChecked(mDevice.getMode() != 0xFF);
            int power = mDevice.getPower();
            mPowerView.setText("" + power);
            initToggleViews();
        }
    }

    /**
     * Any id other than the three buttons, including -1 for no selection, changes nothing and
     * commits nothing.
     */
    protected void onRadioChecked(int checkedId) {
        switch (checkedId) {
            case R.id.power_t_first:
                mDevice.setMode(0x00);
                mDevice.commit(null);
                mModeDescTv.setText(getString(R.string.power_desc_t));
                break;

            case R.id.power_p_first:
                mDevice.setMode(0x01);
                mDevice.commit(null);
                mModeDescTv.setText(getString(R.string.power_desc_p));
                break;

            case R.id.power_s_first:
                mDevice.setMode(0x02);
                mDevice.commit(null);
                mModeDescTv.setText(getString(R.string.power_desc_s));
                break;
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a limit changed while another screen such as
        // PowerSettingActivity was in front is shown on return.
        mMaxPayloadView.setText(getString(R.string.overload_power_value, mDevice.getMaxPower()));
    }

    @Override
    public void onClick(View v) {
        // PowerDeviceListActivity builds its device key from "mac" and "slaveMac"; the back and
        // slide cases ignore the bundle.
        final Bundle bundle = new Bundle();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_action:
                finish();
                break;

            case R.id.slide_action:
                mDrawerLayout.openDrawer(Gravity.END);
                break;

            case R.id.more_setting_item:
                bundle.putString("mac", mDeviceMac);
                bundle.putString("slaveMac", mSlaveMac);
                intent.setClass(this, PowerSettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.asso_item:
                bundle.putString("mac", mDeviceMac);
                bundle.putString("slaveMac", mSlaveMac);
                intent.setClass(this, PowerDeviceListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
}
