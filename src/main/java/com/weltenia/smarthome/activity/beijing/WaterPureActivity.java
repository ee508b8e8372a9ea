/*
 * Shows a screen where a check box switches an image between two drawables. The layout is set in
 * onInit. onFindViews looks up the image and the check box and attaches the checked-change
 * listener.
 */
package com.weltenia.smarthome.activity.beijing;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class WaterPureActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;

    protected ImageView mWashImgView;
    protected CheckBox mToogleView;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_water_pure);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.watar_system);
        mWashImgView = (ImageView) findViewById(R.id.img);
        mToogleView = (CheckBox) findViewById(R.id.toggle);
        mToogleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The image follows the check state on every change: the selected drawable when
                // checked, the plain one when not. Until the first change, this code does not set
                // the image.
                mWashImgView.setImageResource(isChecked ? R.mipmap.demo_wash_select : R.mipmap.demo_wash);
            }
        });
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {

    }
}
