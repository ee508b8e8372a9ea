/*
 * Shows the registration agreement under its own title and sets RESULT_OK as soon as its views are
 * set up, so any caller that started it for a result gets OK however the page is left.
 */
package com.weltenia.smarthome.activity;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class RegisterAgreement extends BaseActivity {

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_rg_agreement);
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();	
		ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
		actionbar.setTitle(getString(R.string.register_agreement));
		setResult(RESULT_OK);
	}
}
