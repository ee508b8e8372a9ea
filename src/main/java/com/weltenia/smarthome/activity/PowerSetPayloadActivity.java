/*
 * Lets the user edit one power distributer's overload power limit and save it. onInit finds the
 * device from the intent's "mac" and "slaveMac" extras. onFindViews fills the text field from that
 * device, so it needs onInit to have set mDevice first. The action bar's save button runs onClick,
 * which checks the text and commits it. The commit reports back through mSendDelegate, which
 * closes the progress dialog opened just before the commit.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class PowerSetPayloadActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;
    protected PowerDistributer mDevice;
    protected EditText mPayloadTv;

    protected String mDeviceMac;
    protected String mSlaveMac;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_set_payload);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.set_overload_power);
        mActionBar.getSumbitView().setText(R.string.save);
        mActionBar.getSumbitView().setOnClickListener(this);

        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        // Both MAC strings lose their dashes and are joined, e.g. "AA-BB" and "CC-DD" give the key
        // "AABBCCDD".
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        mDevice = (PowerDistributer) DeviceManager.getSmartDevice(deviceKey);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mPayloadTv = (EditText) findViewById(R.id.payload);
        mPayloadTv.setText(mDevice.getMaxPower() + "");
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_action:
                String str = mPayloadTv.getText().toString();
                if (TextUtils.isEmpty(str)) {
                    alert(getString(R.string.input_overload_power));
                } else {
                    // Text that is not a plain int (too large, or not a number) is out of range.
                    int value;
                    try {
                        value = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        alert(getString(R.string.duration_overload_power));
                        break;
                    }
                    // Accepted range is 100 to 20000 inclusive: "99" or "-5" is rejected with an
                    // alert, while "1500" is set and committed.
                    if (value < 100 || value > 20000) {
                        alert(getString(R.string.duration_overload_power));
                    } else {
                        // The dialog stays up until one of the two delegate callbacks hides it.
                        showProgressDialog(true);
                        mDevice.setMaxPower(value);
                        mDevice.commit(mSendDelegate);
                    }
                }
                break;
        }
    }

    /**
     * Built as a field initializer, so it exists as soon as the activity is constructed, before
     * any lifecycle call or click can pass it to commit.
     */
    private DataSendDelegate mSendDelegate = new DataSendDelegate() {

		@Override
		public void notifyTcpPacketSendSucceed(Object dataField) {
			hideProgressDialog();
			toast(getString(R.string.modify_success));
		}

		@Override
		public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus errorCode) {
			hideProgressDialog();
			alert(getString(R.string.modify_fail));
		}
		
	};
}
