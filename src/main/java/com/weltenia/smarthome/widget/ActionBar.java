/*
 * Builds a title bar in code, with no layout file: an image view on the left that also paints a
 * word, a single-line title centred in the bar, and a button on the right whose visibility follows
 * its text. Screens reach the two side controls through the getters to change their listeners or
 * text.
 */
package com.weltenia.smarthome.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltenia.smarthome.R;

/**
 * The title bar of the app's screens: back on the left (closes the screen unless a caller
 * sets its own listener), the title in the middle, and a submit button on the right that shows
 * once a screen gives it a text.
 */
public class ActionBar extends RelativeLayout {

	private final ImageView mBackView;
	private final TextView mTitleView;
	private final Button mSubmitView;
	/**
	 * Not final: setBackWord replaces it, and the back view's onDraw reads it on every draw.
	 */
	private String mBackWord;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.green));
		int pad = dp(8);

		mBackWord = context.getString(R.string.back);
		// Made once and captured by the anonymous view, so each draw reuses it; it uses the same
		// colour resource as the bar background.
		final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wordPaint.setColor(getResources().getColor(R.color.green));
		wordPaint.setTextAlign(Paint.Align.CENTER);
		wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
		// The back control draws its word over its image.
		mBackView = new ImageView(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				// The baseline centres the word: ascent is negative, so (height - ascent -
				// descent) / 2 puts the middle of the glyphs at height / 2; e.g. height 96, ascent
				// -28, descent 7 gives 58.5.
				canvas.drawText(mBackWord, getWidth() / 2f, (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2f, wordPaint);
			}
		};
		mBackView.setId(R.id.back_action);
		mBackView.setImageResource(R.mipmap.actionbar_back);
		mBackView.setPadding(pad, pad, pad, pad);
		LayoutParams backParams = new LayoutParams(dp(48), LayoutParams.MATCH_PARENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		addView(mBackView, backParams);
		mBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a context that is not an Activity, the default click does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});

		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setSingleLine(true);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(mTitleView, titleParams);

		mSubmitView = new Button(context);
		mSubmitView.setId(R.id.submit_action);
		// Hidden at first; the watcher below shows it when its text becomes non-empty and hides it
		// again when the text is cleared.
		mSubmitView.setVisibility(GONE);
		LayoutParams submitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		submitParams.addRule(ALIGN_PARENT_RIGHT);
		addView(mSubmitView, submitParams);
		mSubmitView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mSubmitView.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
			}
		});
	}

	/**
	 * Converts dp to pixels for this display, truncating; e.g. 8 dp at density 2.0 gives 16 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setTitle(int resId) {
		mTitleView.setText(resId);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	/** The word drawn on the back control, for a screen where that control does something else. */
	public void setBackWord(int resId) {
		mBackWord = getContext().getString(resId);
		// invalidate makes the custom onDraw run again so the new word appears.
		mBackView.invalidate();
	}

	public ImageView getBackView() {
		return mBackView;
	}

	public Button getSumbitView() {
		return mSubmitView;
	}
}
