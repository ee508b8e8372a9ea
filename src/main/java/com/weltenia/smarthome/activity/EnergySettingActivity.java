/*
 * Edits the logged-in user's electricity price. The current value is shown in an EditText. Save
 * sends it as a PUT on the "user" resource, and only after the server reports success is the
 * in-memory User updated and the screen closed.
 */
package com.weltenia.smarthome.activity;

import android.view.View;
import android.widget.EditText;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.widget.ActionBar;

import org.json.JSONObject;

public class EnergySettingActivity extends BaseActivity implements View.OnClickListener{

	private ActionBar mActionBar;
	private EditText mPriceView;

	@Override
	protected void onInit() {
			super.onInit();
			setContentView(R.layout.activity_energy_setting);
			this.setTitle(getString(R.string.set_elec_fee));
	}


	@Override
	protected void onFindViews() {
			super.onFindViews();
			mActionBar=(ActionBar)findViewById(R.id.actionbar);
			mActionBar.getSumbitView().setText(R.string.save);
			mActionBar.getSumbitView().setOnClickListener(this);
			mPriceView=(EditText)findViewById(R.id.price);
	}

	  @Override
	  protected void onInitViews() {
			super.onInitViews();
			User user=GlobalApplication.getInstance().getLoginUser();
			// The charge is concatenated with an empty string, so a null value is shown as the
			// text "null".
			mPriceView.setText(user.getElectriccharge()+"");
	}
	  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_action:
			save();
			break;
		default:
			break;
		}
	}
	
	private void save() {
		final String price=mPriceView.getText().toString();
		// An empty field only shows a prompt. No request is sent and no progress dialog is opened.
		if (price.isEmpty()) {
			toast(getString(R.string.pls_input_data));
		}else{
			// The user id comes from preferences, with an empty string when none is stored, not
			// from the User object.
			String userid=GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
			showProgressDialog("", getString(R.string.submiting));
			Rest rest =new Rest("user");
			rest.addParam("userid", userid);
			rest.addParam("electriccharge", price);
			// Every callback path, including success, failure and error, hides the progress
			// dialog, so the dialog opened above always closes once the request completes.
			rest.put(new Callback(){

				@Override
				public void onSuccess(JSONObject rawJsonObj, int state,
						String msg) {
					toast(getString(R.string.modify_success));
					hideProgressDialog();
					User user=GlobalApplication.getInstance().getLoginUser();
					// The local price is updated from the submitted text and the screen finishes
					// only when a logged-in user exists. Without one, the screen stays open after
					// the success toast.
					if (user!=null) {
						user.setElectriccharge(Double.valueOf(price));
						finish();
					}
					
				}

				@Override
				public void onFailure(JSONObject rawJsonObj, int state,
						String msg) {
					// A failure shows the server's message. An error shows a fixed "modify fail"
					// string.
					Log4j.i(rawJsonObj.toString());
					toast(msg);
					hideProgressDialog();
				}

				@Override
				public void onError() {
					toast(getString(R.string.modify_fail));
					hideProgressDialog();
				}
				
			});
		
		}
		
	}
	
}
