/*
 * Runs a countdown on a button: each tick disables it and shows the remaining whole seconds, and
 * the finish puts back the get_vcode text and makes it clickable again.
 */
package com.weltenia.smarthome.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.weltenia.smarthome.R;

public class TimeCountUtil extends CountDownTimer {
	private Button btn;
	private Activity mActivity;
	/**
	 * Only this constructor sets the button and activity that onTick and onFinish use.
	 */
	public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn) {
		this(millisInFuture, countDownInterval);
		this.mActivity = mActivity;
		this.btn = btn;
	}
	public TimeCountUtil(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	@Override
	public void onFinish() {
		btn.setText(mActivity.getString(R.string.get_vcode));
		btn.setClickable(true); 
	}
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// Integer division drops the fraction, so 59500 ms shows as 59s.
		btn.setText(millisUntilFinished / 1000+"s");
		
		Spannable span = new SpannableString(btn.getText().toString());  //获取按钮的文字
        // For one-digit counts such as 9s the two characters are the whole text.
        span.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//字符颜色
        btn.setText(span);

	}
}
