/*
 * Shows one record in a list row. onBindItem stores the item, colors the title by a flag SPUtils
 * returns for the record's id, and writes a relative time. onClick opens the detail activity with
 * that stored item, so it relies on onBindItem having run first.
 */
package com.weltenia.smarthome.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.Activity_Detail_Recode;
import com.weltenia.smarthome.common.IModelView;
import com.weltenia.smarthome.entity.RecodeInfo;
import com.weltenia.smarthome.utils.SPUtils;
import com.weltenia.smarthome.utils.TimeUtils;

public class RecodeItemView extends FrameLayout implements
		View.OnClickListener,
		View.OnLongClickListener,
		IModelView<RecodeInfo.DataBean.DataListBean> {


	private TextView mRecode_time;
	private RecodeInfo.DataBean.DataListBean mRecode;
	private TextView mRecode_title;

	public RecodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RecodeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecodeItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mRecode_time = (TextView) findViewById(R.id.recode_time);
		mRecode_title = (TextView) findViewById(R.id.recode_title);
	}


	@Override
	public void onClick(View v) {
		// The detail screen starts only when the context is an Activity; otherwise the click does
		// nothing. The record is passed as the "recode" parcelable extra.
		final Context cxt = getContext();
		Intent intent = null;
		if (cxt != null) {
			intent = new Intent(cxt, Activity_Detail_Recode.class);
			if (cxt instanceof Activity) {
				Activity activity = (Activity) cxt;
				Bundle bundle = new Bundle();
				bundle.putParcelable("recode",mRecode);
				intent.putExtras(bundle);
				ActivityCompat.startActivity(activity, intent, null);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long click unconsumed.
		return false;
	}

	/**
	 * 0:未读
	 * 1:已读
     */
	@Override
	public void onBindItem(RecodeInfo.DataBean.DataListBean item) {
		this.mRecode =  item;
		Context cxt = getContext();
		if(cxt != null) {
			// The flag is looked up with the record id as a string key and a default of 1. A
			// record with no stored flag therefore shows as read in gray, and only 0 shows black.
			int status = (int) SPUtils.get(cxt,mRecode.getId()+"",1);
			if (status == 0) {
				mRecode_title.setTextColor(cxt.getResources().getColor(R.color.black));
			} else {
				mRecode_title.setTextColor(cxt.getResources().getColor(R.color.gray_de));
			}
			long currentTime = TimeUtils.getCurrentTimeInLong();
			long messageTime = mRecode.getCreateTime();
			long time =  currentTime- messageTime;
			// A gap of 60000 ms or less, including a negative one when the creation time is ahead
			// of the clock, shows just now. For example, 30 minutes is 1800000, which lands in the
			// one-minute-ago bucket.
			if (time > 1000 * 60 && time < 3540000) {
				mRecode_time.setText(R.string.one_min_ago);
			} else if (time >= 3540000 && time < 86400000) {
				mRecode_time.setText(R.string.one_hour_ago);
			} else if (time >= 86400000 && time < 172800000) {
				mRecode_time.setText( R.string.one_day_ago);
			} else if (time <= 1000 * 60 ) {
				mRecode_time.setText(R.string.just_now);
			} else {
				mRecode_time.setText(TimeUtils.getTime(messageTime, TimeUtils.DATE_FORMAT_DATE));
			}
			mRecode_title.setText(mRecode.getContent());
		}
	}

}
