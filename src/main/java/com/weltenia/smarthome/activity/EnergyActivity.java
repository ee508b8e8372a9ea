/*
 * Shows a live reading of current, voltage and power. The raw integers arrive as intent extras and
 * are formatted with units in onInitViews. EnergyReportActivity fills these extras from a
 * dispatcher device.
 */
package com.weltenia.smarthome.activity;

import android.widget.TextView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class EnergyActivity extends BaseActivity {


	private ActionBar mActionBar;
	protected TextView mDianliuTv;
	protected TextView mDianyaTv;
	protected TextView mPowerTv;
	protected int mDianliuValue;
	protected int mDianyaValue;
	protected int mPowerValue;
	
	@Override
	protected void onInit() {
			super.onInit();
			setContentView(R.layout.activity_energy);
			// A missing extra defaults to 0, which shows as "0.0A", "0V" or "0.0W". The values are
			// read here, before the views exist, and are rendered later in onInitViews.
			mDianliuValue=this.getIntent().getIntExtra("dianliu", 0);
			mDianyaValue=this.getIntent().getIntExtra("dianya", 0);
			mPowerValue=this.getIntent().getIntExtra("power", 0);
	}

	@Override
	protected void onFindViews() {
			super.onFindViews();
			mActionBar=(ActionBar) findViewById(R.id.actionbar);
			mActionBar.setTitle(R.string.energy);
			mDianliuTv=(TextView)findViewById(R.id.dianliu);
			mDianyaTv=(TextView)findViewById(R.id.dianya);
			mPowerTv=(TextView)findViewById(R.id.power);
			
	}

	@Override
	protected void onInitViews() {
			super.onInitViews();
			// A raw value of exactly 255 is shown as a plain zero with its unit. Any other value
			// is formatted.
			if (mDianliuValue == 255) {
				mDianliuTv.setText("0A");
			}else{
				// Current is stored in tenths, so it is divided by 10 as a float. For example, 123
				// becomes "12.3A". Voltage, below, is shown as the unscaled integer.
				mDianliuTv.setText(((float)mDianliuValue)/10 + "A");
			}
			if (mDianyaValue == 255) {
				mDianyaTv.setText("0V");
			}else{
				mDianyaTv.setText(mDianyaValue + "V");
			}
			if (mPowerValue == 255) {
				mPowerTv.setText("0W");
			}else{
				// Power uses the same tenths scaling as current. For example, 57 becomes "5.7W".
				mPowerTv.setText( ((float)mPowerValue)/10 + "W");
			}
	}
		
}
