/*
 * Drives one screen that serves both account registration and password reset, picked by the
 * boolean "forget" intent extra read in onInit. The get-code button checks the entered value and
 * asks the server for a verification code. The app_language string decides whether that request is
 * a GET on the number or a POST to the email endpoint, and the button then gets a 60-second
 * countdown. The main button checks the three fields and sends the MD5 of the password, the code
 * and the customer id, by POST for register or PUT for reset. All requests report back through
 * Callback, where failures hide the progress dialog and successes close the screen.
 */
package com.weltenia.smarthome.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.Md5Util;
import com.weltenia.smarthome.utils.TimeCountUtil;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegesterActivity extends BaseActivity implements View.OnClickListener{
	protected Button mGetcodeBtn,mRegBtn;
	protected EditText mPhoneEt,mVcodeEt,mPwdEt;
	/**
	 * Set once in onInit; it switches the title, the button text, whether the agreement is hidden,
	 * and whether reg calls doResetPassword or doRegester.
	 */
	protected boolean isForgetPasswordPage;
	private TextView agreement;
	private ActionBar mActionBar;
	
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_reg);
		// A missing extra means registration mode.
		isForgetPasswordPage = getIntent().getBooleanExtra("forget", false);
	}
	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		// Relies on onInit having already set isForgetPasswordPage, since the title depends on it.
		mActionBar.setTitle(isForgetPasswordPage?getString(R.string.reset_password):getString(R.string.register));

		mPhoneEt = (EditText) findViewById(R.id.username);
		mVcodeEt = (EditText) findViewById(R.id.vcode);
		mPwdEt = (EditText) findViewById(R.id.password);
		
		mGetcodeBtn = (Button) findViewById(R.id.getCode);
		mGetcodeBtn.setOnClickListener(this);
		mRegBtn = (Button) findViewById(R.id.reg);
		mRegBtn.setText(isForgetPasswordPage?getString(R.string.reset_password):getString(R.string.register));
        mRegBtn.setOnClickListener(this);
		
        agreement=(TextView) findViewById(R.id.agreement);
        // The agreement link is built in both modes and only hidden afterwards in reset mode.
        toagreement();
        if (isForgetPasswordPage){
        	agreement.setVisibility(View.GONE);
        }
    }

	/*转到协议页面*/
	private void toagreement() {
       // Only the last four characters of the layout's agreement text become clickable, so that
       // text must be at least four characters long; the span starts at length minus 4.
       String s=agreement.getText().toString();
       // LinkMovementMethod is what routes taps to the ClickableSpan; without it onClick below
       // never fires.
       agreement.setMovementMethod(LinkMovementMethod.getInstance());
	   SpannableString ss = new SpannableString(s);
	   ss.setSpan(new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			 launch(RegesterActivity.this, RegisterAgreement.class, null);
		}
	}, s.length() - 4, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	  // A transparent highlight removes the default tint shown while the link is pressed.
	  agreement.setHighlightColor(Color.TRANSPARENT);
	  agreement.setText(ss);		
	}
	
	@Override
    protected void onInitViews() {
        super.onInitViews();
    }
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.getCode: {
			String mobile = mPhoneEt.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				toast(getString(R.string.hint_input_mobile));
				return;
			}
			// Matches a '1' followed by exactly ten digits, so eleven digits in all; "1" plus ten
			// zeros matches, while a ten-digit or letter-containing value does not.
			Pattern p = Pattern.compile("1\\d{10}");
			Matcher m = p.matcher(mobile);
			String language = getString(R.string.app_language);
			// Only the cn language enforces the mobile format; other languages accept any
			// non-empty text.
			if (language.equals("cn")) {
				if (!m.matches()) {
					toast(getString(R.string.err_input_mobile));
					return;
				}
			}
			
			// cn and any unlisted language request the code by mobile number; en and ru send the
			// same field's text to the email endpoint.
			if (language.equals("cn")) {
				getCode(mobile);
			} else if (language.equals("en")) {
				getCodeByEmail(mobile);
			} else if (language.equals("ru")) {
				getCodeByEmail(mobile);
			} else {
				getCode(mobile);
			}
			// The countdown starts as soon as the request is sent, whatever its outcome: 60000 ms
			// in 1000 ms ticks, which is 60 ticks on mGetcodeBtn.
			TimeCountUtil timeCount = new TimeCountUtil(this, 60000, 1000, mGetcodeBtn);
			timeCount.start();
		}
			break;
		case R.id.reg:
			reg();
			break;
		}
	}
	
	/**
	 * Fields are checked in the order phone, code, password, and only the first empty one gets a
	 * hint toast.
	 */
	protected void reg(){
		final String phone=mPhoneEt.getText().toString();
		String vcode=mVcodeEt.getText().toString();
		final String pwd=mPwdEt.getText().toString();
		
		if(TextUtils.isEmpty(phone)){
			toast(getString(R.string.hint_input_mobile));
		}else if(TextUtils.isEmpty(vcode)){
			toast(getString(R.string.hint_input_vcode));
		}else if (TextUtils.isEmpty(pwd)) {
			toast(getString(R.string.hint_input_password));
		} else {
			if (pwd.length() < 6 || pwd.equals("123456")) {
				toast(getString(R.string.low_password));
			}
			// The dialog opened here is hidden in the failure and error callbacks; on success the
			// activity finishes instead.
			showProgressDialog("", getString(R.string.submiting));
			if(isForgetPasswordPage) {
				doResetPassword(phone, pwd, vcode);
			}else {
				doRegester(phone, pwd, vcode);
			}
		}
	}
	
	protected void doRegester(final String phone, final String pwd, String vcode){
		// The username and mobile parameters both carry the entered value, and the password is
		// sent only as its MD5.
		Rest rest=new Rest("user/registe");
		rest.addParam("username", phone);
		rest.addParam("password", Md5Util.MD5Encode(pwd));
		rest.addParam("vcode", vcode);
		rest.addParam("mobile", phone);
		rest.addParam("customercode",  getString(R.string.customerid));
		rest.post(new Callback() {
			
			@Override
			public void onSuccess(JSONObject rawJsonObj, int errCode, String errMsg) {
				toast(getString(R.string.register_success));
                // Passes the mobile and the unhashed password in a Bundle to whatever handles this
                // message before closing the screen.
                Bundle bundle=new Bundle();
                bundle.putString("mobile", phone);
                bundle.putString("password", pwd);
                sendMessage("com.weltenia.login",bundle);
				finish();
			}
			
			@Override
			public void onFailure(JSONObject rawJsonObj, int errCode, String errMsg) {
				// rawJsonObj is dereferenced, so this path expects the failure callback to carry a
				// body.
				Log4j.i(rawJsonObj.toString());
				toast(errMsg);
				hideProgressDialog();
			}
			
			@Override
			public void onError() {
				Log4j.i("onError");
				toast(getString(R.string.register_fail));
				hideProgressDialog();
			}
			
		});
	}
	protected void doResetPassword(final String phone, final String pwd, String vcode) {
		// Same parameters as doRegester, but sent with PUT; success only toasts and finishes, with
		// no login message.
		Rest rest=new Rest("user/resetpwd");
		rest.addParam("username", phone);
		rest.addParam("password", Md5Util.MD5Encode(pwd));
		rest.addParam("vcode", vcode);
		rest.addParam("mobile", phone);
		rest.addParam("customercode",  getString(R.string.customerid));
		rest.put(new Callback() {
			
			@Override
			public void onSuccess(JSONObject rawJsonObj, int errCode, String errMsg) {
				toast(getString(R.string.reset_password_success));
				finish();
			}
			
			@Override
			public void onFailure(JSONObject rawJsonObj, int errCode, String errMsg) {
				Log4j.i(rawJsonObj.toString());
				toast(errMsg);
				hideProgressDialog();
			}
			
			@Override
			public void onError() {
				Log4j.i("onError");
				toast(getString(R.string.reset_password_fail));
				hideProgressDialog();
			}
			
		});
	}
	/**
	 * Used for en and ru; the argument is whatever was typed into the mobile field.
	 */
	protected void getCodeByEmail(final String email){
		showProgressDialog("", getString(R.string.get_vcode_ing));
		Rest rest=new Rest("user/email/vcode");
		rest.addParam("email", email);
		rest.post(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int errCode, String errMsg) {
				try {
					// Reading data.code only checks the response shape and the value is discarded;
					// a missing key skips the success toast, but the dialog is still hidden.
					JSONObject jsonObj=rawJsonObj.getJSONObject("data");
					jsonObj.getString("code");
					
					toast(getString(R.string.get_vcode_email));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hideProgressDialog();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int errCode, String errMsg) {
				Log4j.i(rawJsonObj.toString());
				toast(getString(R.string.get_vcode_delay));
				hideProgressDialog();
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast(getString(R.string.get_vcode_fail));
				hideProgressDialog();
			}

		});
	}

	protected void getCode(final String phone){
		showProgressDialog("", getString(R.string.get_vcode_ing));
		// The number goes into the path rather than a parameter, so "1" plus ten digits becomes
		// user/vcode/ followed by those eleven digits.
		Rest rest=new Rest("user/vcode/"+phone);
		rest.get(new Callback() {

			@Override
			public void onSuccess(JSONObject rawJsonObj, int errCode, String errMsg) {
				try {
					JSONObject jsonObj=rawJsonObj.getJSONObject("data");
					jsonObj.getString("code");
					
					toast(getString(R.string.get_vcode_success));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hideProgressDialog();
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int errCode, String errMsg) {
				Log4j.i(rawJsonObj.toString());
				// Server failures show a fixed delay message rather than errMsg.
				toast(getString(R.string.get_vcode_delay));
				hideProgressDialog();
			}

			@Override
			public void onError() {
				Log4j.i("onError");
				toast(getString(R.string.get_vcode_fail));
				hideProgressDialog();
			}

		});
	}

}
