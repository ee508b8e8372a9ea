/*
 * Lets the user set the temperatures of a quick-mode device's energy-saving, comfort and away
 * modes with three seek bars, and opens a web page for custom programs. onInit looks the device up
 * by the intent's "mac" and "slaveMac" extras and closes the screen if there is none. In that case
 * onFindViews sets up only the action bar and the program row before returning. Each bar maps
 * progress 0 to 100 linearly onto MIN_TEMP to MAX_TEMP. Dragging only updates the label; releasing
 * writes the degree to the device and commits it, giving one commit per drag.
 */
package com.weltenia.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.QuickModeDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.HashMap;

public class QuickSettingsActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;
    private TextView tvComfortableTpt;
    private TextView tvSavingTpt;
    private TextView tvOutTpt;
    private TextView tvHotwater;
    private SeekBar sbComfortable;
    private SeekBar sbOut;
    private SeekBar sbSaving;
    private SeekBar sbHotwater;
    private View mProgramView;
    protected QuickModeDevice device;
    protected String mDeviceMac;
    protected String mSlaveMac;

    /**
     * This temperature range is shared by all three bars and by both directions of the conversion;
     * the span is 30 degrees.
     */
    private int MIN_TEMP = 5, MAX_TEMP = 35;


    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_quick_settings);

        //设备Macid
        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        //设备key
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        device = (QuickModeDevice) DeviceManager.getSmartDevice(deviceKey);
        // A missing device is reported and the screen closes; the view setup below stops at once.
        if (device == null) {
            toast(getString(R.string.no_device));
            finish();
        }

    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.quick_mode_setting);
        mProgramView = findViewById(R.id.layout_custom_settings);
        mProgramView.setOnClickListener(this);
        // With no device the seek bars are left unset; onInit has already asked the screen to
        // finish.
        if (device == null) {
            return;
        }

        //节能
        this.tvSavingTpt = (TextView) findViewById(R.id.tvSavingTpt);
        sbSaving = (SeekBar) findViewById(R.id.sbSaving);
        // Converts the device temperature to progress in integer arithmetic: 20 degrees gives (20
        // - 5) * 100 / 30 = 50.
        float progressSaveing = ((int) device.getSaveEnergyModeTpt() - MIN_TEMP) * 100 / (MAX_TEMP - MIN_TEMP);
        sbSaving.setProgress((int) progressSaveing);
        // 100 is the scale both conversions assume.
        sbSaving.setMax(100);
        this.tvSavingTpt.setText(String.valueOf((int) device.getSaveEnergyModeTpt()));
        sbSaving.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts progress to a degree with truncation: progress 50 gives 5 + 50 * 30 /
                // 100 = 20, and progress 33 gives 5 + 990 / 100 = 14.
                int degree = MIN_TEMP + seekBar.getProgress() * (MAX_TEMP - MIN_TEMP) / 100;
                device.setSaveEnergyModeTpt(degree);
                // The commit happens only on release and passes no delegate, so the label is the
                // only feedback.
                device.commit(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Uses the same mapping as on release, so the label shows the degree that
                // releasing here would commit.
                int degree = MIN_TEMP + (MAX_TEMP - MIN_TEMP) * progress / 100;
                tvSavingTpt.setText(String.valueOf(degree));
            }
        });
        //舒适
        this.tvComfortableTpt = (TextView) findViewById(R.id.tvComfortableTpt);
        sbComfortable = (SeekBar) findViewById(R.id.sbComfortable);
        // Comfort bar: same scale and conversions as the saving bar, writing to the
        // comfortable-mode temperature.
        float progressComfit = ((int) device.getComfortableModeTpt() - MIN_TEMP) * 100 / (MAX_TEMP - MIN_TEMP);
        sbComfortable.setProgress((int) progressComfit);
        sbComfortable.setMax(100);
        this.tvComfortableTpt.setText(String.valueOf((int) device.getComfortableModeTpt()));
        sbComfortable.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int degree = MIN_TEMP + seekBar.getProgress() * (MAX_TEMP - MIN_TEMP) / 100;
                device.setComfortableModeTpt(degree);
                device.commit(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                int degree = MIN_TEMP + (MAX_TEMP - MIN_TEMP) * progress / 100;
                tvComfortableTpt.setText(String.valueOf(degree));
            }
        });
        //外出
        this.tvOutTpt = (TextView) findViewById(R.id.tvOutTpt);
        sbOut = (SeekBar) findViewById(R.id.sbOut);
        // Away bar: same scale and conversions, writing to the outside-mode temperature.
        float progressOutdoor = ((int) device.getOutsideModeTpt() - MIN_TEMP) * 100 / (MAX_TEMP - MIN_TEMP);
        sbOut.setProgress((int) progressOutdoor);
        sbOut.setMax(100);
        this.tvOutTpt.setText(String.valueOf((int)device.getOutsideModeTpt()));
        sbOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int degree = MIN_TEMP + seekBar.getProgress() * (MAX_TEMP - MIN_TEMP) / 100;
                device.setOutsideModeTpt(degree);
                device.commit(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                int degree = MIN_TEMP + (MAX_TEMP - MIN_TEMP) * progress / 100;
                tvOutTpt.setText(String.valueOf(degree));
            }
        });

    }


    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_custom_settings:

                //跳转用户自定义界面
                String lang = getString(R.string.app_language);
                // The page address carries the device's equipment id, its min and max temperature
                // settings and the app language string. The page opens in WebViewActivity with the
                // program title and vertScreen set to false.
                String url = "http://api.vendor.example/chart.jsp?id=" + device.getDeviceEntity().getEquipmentid() + "&min=" + device.getMinTptSetting() + "&max=" + device.getMaxTptSetting() + "&language=" + lang;
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", getString(R.string.program));
                bundle.putBoolean("vertScreen", false);
                launch(this, WebViewActivity.class, bundle);

				/* 自定义点击事件 */
                HashMap<String, String> params = new HashMap<>();
                // After launching, an analytics event records the program tap together with the
                // device's product type.
                params.put("device", device.getDeviceEntity().getPrdtype());
                UmengUtil.Event(this, UmengUtil.UmengEventId.EventProgram, params);
                break;
        }
    }


}
