/*
 * Shows a power distributer's advanced settings: the overload power in watts and the close and
 * resume delays in seconds. The device is found from the intent's "mac" and "slaveMac" extras in
 * onInit, and the labels are filled in onFindViews and again in onResume. Tapping the power row
 * opens PowerSetPayloadActivity with the same two extras. Tapping either delay row opens a wheel
 * dialog whose OK button calls setResumeDelay or setCloseDelay, which write the value to the
 * device, commit it and update the label.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.WheelView;

import java.util.Arrays;

public class PowerSettingActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;
    protected PowerDistributer mDevice;

    private TextView mPowerTv;
    private TextView mCloseDelayTv;
    private TextView mResumeDelayTv;


    protected String mDeviceMac;
    protected String mSlaveMac;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_power_setting);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.advance_setting);

        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        // Same key rule as the payload screen: dashes are removed from both MACs, then the two are
        // concatenated.
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        mDevice = (PowerDistributer) DeviceManager.getSmartDevice(deviceKey);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mPowerTv = (TextView) findViewById(R.id.power);
        mCloseDelayTv = (TextView) findViewById(R.id.close_delay);
        mResumeDelayTv = (TextView) findViewById(R.id.resume_delay);

        // Labels show the device's current values; each delay is the number followed by the
        // localized seconds text.
        mPowerTv.setText(mDevice.getMaxPower() + "W");
        mCloseDelayTv.setText(mDevice.getCloseTime() + getString(R.string.seconds));
        mResumeDelayTv.setText(mDevice.getResumeTime() + getString(R.string.seconds));

        findViewById(R.id.power_item).setOnClickListener(this);
        findViewById(R.id.close_item).setOnClickListener(this);
        findViewById(R.id.resume_item).setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the device again on every resume shows values changed while this screen was in
        // the background, such as a limit saved on the payload screen.
        mPowerTv.setText(mDevice.getMaxPower() + "W");
        mCloseDelayTv.setText(mDevice.getCloseTime() + getString(R.string.seconds));
        mResumeDelayTv.setText(mDevice.getResumeTime() + getString(R.string.seconds));
    }

    /**
     * Writes the value, commits with no send delegate and updates the label straight away, so the
     * label shows the new value whatever the send result. setCloseDelay and setResumeDelay below
     * follow the same three steps for their own field and label.
     */
    protected void setMaxPower(int max) {
        mDevice.setMaxPower(max);
        mDevice.commit(null);
        mPowerTv.setText(max + "W");
    }

    protected void setCloseDelay(int delay) {
        mDevice.setCloseTime(delay);
        mDevice.commit(null);
        mCloseDelayTv.setText(delay + getString(R.string.seconds));
    }

    protected void setResumeDelay(int delay) {
        mDevice.setResumeTime(delay);
        mDevice.commit(null);
        mResumeDelayTv.setText(delay + getString(R.string.seconds));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.power_item:
                // Forwards the same "mac" and "slaveMac" extras so PowerSetPayloadActivity builds
                // the same device key and edits the same device.
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("mac", mDeviceMac);
                bundle.putString("slaveMac", mSlaveMac);
                intent.setClass(this, PowerSetPayloadActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.resume_item:
                showResumeTimeSetting();
                break;
            case R.id.close_item:
                showCloseTimeSetting();
                break;
        }
    }

    protected void showResumeTimeSetting() {
        // 5 to 200 seconds in steps of 5
        int length = 200 / 5;
        // Index i holds 5 * (i + 1), so the 40 entries run "5", "10", up to "200". Every entry is
        // a whole number, which is what lets the OK handler parse the selection with
        // Integer.parseInt.
        String[] times = new String[ length ];
        for (int i = 0; i < length; i++) {
            times[ i ] = 5 * (i + 1) + "";
        }

        //载入XML控件
        View curView = LayoutInflater.from(this).inflate(R.layout.dialog_setting_power,
                null);
        final WheelView wva = (WheelView) curView.findViewById(R.id.main_wv);
        AlertDialog.Builder builder = new AlertDialog.Builder(this); //初始化
        //设定标题
        builder.setTitle(R.string.setting_open_delay);

        builder.setView(curView);
        builder.create();
        // show() returns the dialog itself, which is kept so the OK and Cancel handlers can
        // dismiss it.
        final AlertDialog dialog = builder.show();

        curView.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String selectItem = wva.getSeletedItem();
                // The selected text, e.g. "35", becomes a 35-second resume delay; the dialog
                // closes only after the value is committed.
                setResumeDelay(Integer.parseInt(selectItem));
                dialog.dismiss();
            }
        });

        curView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The wheel gets its offset and items after show(); the OK handler reads whichever item is
        // selected at the moment it is tapped.
        wva.setOffset(1);
        wva.setItems(Arrays.asList(times));
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            // Selection changes are ignored; the value is read only when OK is tapped.
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
    }

    /**
     * Same list and wheel as showResumeTimeSetting, but the title names the close delay and the OK
     * button calls setCloseDelay.
     */
    protected void showCloseTimeSetting() {
        // 5 to 200 seconds in steps of 5
        int length = 200 / 5;
        String[] times = new String[ length ];
        for (int i = 0; i < length; i++) {
            times[ i ] = 5 * (i + 1) + "";
        }

        //载入XML控件
        View curView = LayoutInflater.from(this).inflate(R.layout.dialog_setting_power,
                null);
        final WheelView wva = (WheelView) curView.findViewById(R.id.main_wv);
        AlertDialog.Builder builder = new AlertDialog.Builder(this); //初始化
        //设定标题
        builder.setTitle(R.string.setting_close_delay);

        builder.setView(curView);
        builder.create();
        final AlertDialog dialog = builder.show();

        curView.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String selectItem = wva.getSeletedItem();
                // E.g. selecting "120" sets and commits a 120-second close delay.
                setCloseDelay(Integer.parseInt(selectItem));
                dialog.dismiss();
            }
        });

        curView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        wva.setOffset(1);
        wva.setItems(Arrays.asList(times));
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });


    }
}
