/*
 * Shows a dispatcher device's current, voltage and power as read once when the screen opens. The
 * device arrives as a Parcelable under "dispatcher" in the intent extras, and onFindViews writes
 * each value followed by its unit (A, V, W).
 */
package com.weltenia.smarthome.activity;

import android.widget.TextView;

import com.weltenia.api.device.DispatcherDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class RealTimePowerInfoActivity extends BaseActivity {

	private ActionBar mActionBar;
	private DispatcherDevice mDispatcher;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_realtime_powerinfo);
		mDispatcher = getIntent().getExtras().getParcelable("dispatcher");
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("实时功耗");

		TextView current_electric = (TextView) findViewById(R.id.current_electric);
		TextView current_tension = (TextView) findViewById(R.id.current_tension);
		TextView current_power = (TextView) findViewById(R.id.current_power);

		// Without a dispatcher the three labels keep whatever text the layout gives them.
		if (mDispatcher != null) {
			current_electric.setText(mDispatcher.getCurrentStrength() + "A");
			current_tension.setText(mDispatcher.getVoltage() + "V");
			current_power.setText(mDispatcher.getPower() + "W");
		}
	}
}
