/*
 * Shows a screen whose seek bar drives a percentage label: each progress change, whether it comes
 * from the user or from code, is written straight into the degree text view. The layout is set in
 * onInit, and the views are looked up and wired in onFindViews.
 */
package com.weltenia.smarthome.activity.beijing;

import android.widget.SeekBar;
import android.widget.TextView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class AirPureActivity extends BaseActivity {

    private ActionBar mActionBar;
    protected SeekBar mSeekBarView;
    protected TextView mDegreeView;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_air_pure);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.air_clean_system);
        mDegreeView = (TextView) findViewById(R.id.water_degree);
        mSeekBarView = (SeekBar) findViewById(R.id.seekbar);
        mSeekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shown as a whole percent, so progress 30 becomes "30%". The value is
                // kept nowhere but the label.
                mDegreeView.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }
}
