/*
 * Shows one message in a list row. onBindItem fills the unread dot, title, relative time, confirm
 * button and avatar from the bound item, and keeps the item in mMessage for the click handler.
 * Clicks on the content, the row layout or the button mark the item read. The content opens a
 * detail screen with the message in a bundle. The button sends a confirm request whose callbacks
 * set the button's enabled state and text. onBindItem must run before any click, since onClick
 * reads mMessage.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.MessageInfoActivity;
import com.weltenia.smarthome.common.IModelView;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItemView extends FrameLayout implements
		View.OnLongClickListener, IModelView<MessageInfo.DataBean.DataListBean>, View.OnClickListener {


	private TextView mMessage_title;
	private TextView mMessage_time;
	private TextView mMessage_content;
	private ImageView mImg_dot;
	private RelativeLayout mMessage_relayout;
	private TextView mMessage_text;
	private ImageView mAvatarView;
	/**
	 * Last bound item, shared by onClick and agree; it is null until onBindItem runs.
	 */
	private MessageInfo.DataBean.DataListBean mMessage;

	public MessageItemView(Context context) {
		super(context);
	}

	public MessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMessage_title = (TextView) findViewById(R.id.message_title);
		mMessage_time = (TextView) findViewById(R.id.message_time);
		mMessage_content = (TextView) findViewById(R.id.message_content);
		mImg_dot = (ImageView) findViewById(R.id.img_dot);
		mAvatarView = (ImageView) findViewById(R.id.img);
		mMessage_relayout = (RelativeLayout) findViewById(R.id.message);
		mMessage_text = (TextView) findViewById(R.id.message_item_button);

		// The three children share onClick, which tells them apart by view id.
		mMessage_content.setOnClickListener(this);
		mMessage_relayout.setOnClickListener(this);
		mMessage_text.setOnClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	@Override
	public void onBindItem(MessageInfo.DataBean.DataListBean item) {
		this.mMessage = item;
		Context cxt = getContext();
		if (cxt != null) {
			// Status 0 means unread and shows the dot; any other value hides it, so a reused row
			// does not keep a stale dot.
			int status = mMessage.getStatus();
			if (status == 0) {
				mImg_dot.setVisibility(View.VISIBLE);
			} else {
				mImg_dot.setVisibility(View.GONE);
			}
			// Default title; for type 6 it is replaced below once the data JSON has been read.
			mMessage_title.setText(R.string.message_system);
			mMessage_content.setText(mMessage.getContent());
			long currentTime = TimeUtils.getCurrentTimeInLong();
			long messageTime = mMessage.getCreateTime();
			long time =  currentTime- messageTime;
			// Buckets by elapsed milliseconds: over 60000 and under 3540000 (59 minutes) shows one
			// minute ago, up to 86400000 (24 hours) shows one hour ago, up to 172800000 (48 hours)
			// shows one day ago, and anything longer shows the formatted date. For example, 2
			// hours is 7200000, which falls in the one-hour bucket.
			if (time > 1000 * 60 && time < 3540000) {
				mMessage_time.setText(R.string.one_min_ago);
			} else if (time >= 3540000 && time < 86400000) {
				mMessage_time.setText(R.string.one_hour_ago);
			} else if (time >= 86400000 && time < 172800000) {
				mMessage_time.setText( R.string.one_day_ago);
			} else if (time >= 172800000) {
				mMessage_time.setText(TimeUtils.getTime(messageTime, TimeUtils.DATE_FORMAT_DATE));
			}

			final int messageType = mMessage.getMessageType();
			String data = mMessage.getMessageData();
			int confirm = mMessage.getConfirm();
			// Only types 5 and 6 have a confirm button. A recycled view may come from another type
			// or an answered request, so its button is shown again and, for confirm 0, reset.
			if (messageType == 5 || messageType == 6) {
				mMessage_text.setVisibility(VISIBLE);
				switch (confirm) {
					case 0:
						mMessage_text.setEnabled(true);
						mMessage_text.setText("同意");
						long now = System.currentTimeMillis();
						// Integer division floors to whole minutes: 20 minutes 59 seconds gives
						// 20, which is not over 20 and so keeps the agree text, while 21 minutes
						// gives 21 and times out.
						long diff = (now - mMessage.getCreateTime())/60000; //单位：分钟
						//类型5的消息超过20分钟显示已超时
						if(messageType == 5 && diff > 20) {
							mMessage_text.setEnabled(false);
							mMessage_text.setText("已超时");
						}
						break;
					case 1:
						mMessage_text.setEnabled(false);
						mMessage_text.setText("已同意");
						break;
					case 2:
						mMessage_text.setEnabled(false);
						mMessage_text.setText("已拒绝");
						break;
				}
			} else {
				mMessage_text.setEnabled(false);
				mMessage_text.setVisibility(INVISIBLE);
			}

			// The data field is JSON. friendName and nickName default to empty, and for type 6
			// titles the nickname wins over the friend name whenever it is non-empty.
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data);
				String friendName = "";
				String nickName = "";
				String url = "";
				if (jsonObject.has("friendName")) {
					friendName = jsonObject.getString("friendName");
				}
				if (jsonObject.has("nickName")) {
					nickName = jsonObject.getString("nickName");
				}
				if (messageType == 6) {
					mMessage_title.setText(nickName.isEmpty()?friendName:nickName);
				}
				if (jsonObject.has("picUrl")) {
					url = jsonObject.getString("picUrl");
				}
				// Without a picUrl the default head image is loaded, so a reused row does not keep
				// another message's avatar.
				if (url != null && !url.isEmpty()) {
					Picasso.with(cxt).load(url).into(mAvatarView);
				} else {
					Picasso.with(cxt).load(R.mipmap.icon_headimage).into(mAvatarView);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click, including one on the row layout that matches no case below, marks the item
		// read in memory. The bundle carries the id and the whole parcelable item.
		mMessage.setStatus(1);
		Bundle bundle = new Bundle();
		bundle.putInt("messageid", mMessage.getMessageId());
		bundle.putParcelable("message", mMessage);
		switch (v.getId()) {
			case R.id.message_content:  //消息详情
				MessageInfoActivity.launch(getContext(), MessageInfoActivity.class, bundle);
				break;
			case R.id.message_item_button:
				// The button is disabled and shows the agreed text before the request returns, so
				// repeat taps cannot send a second confirm; onFailure and onError restore it.
				mMessage_text.setEnabled(false);
				mMessage_text.setText("已同意");
				agree();
				break;
		}
	}

	private void agree() {
		// The user id comes from preferences and is empty when none is stored; it is sent with the
		// message id to message/confirm.
		String userid = GlobalApplication.PREF_MANAGER.getString("userid", "");
		Rest rest = new Rest("message/confirm");
		rest.addParam("userId", userid);
		rest.addParam("messageId", mMessage.getMessageId());
		// Capturing the item in a final local lets the callback update the item the request was
		// made for, even if mMessage is rebound before the response arrives.
		final MessageInfo.DataBean.DataListBean message = mMessage;
		rest.post(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
				// Kept in the item too, so binding it again (onResume) still shows it agreed.
				message.setConfirm(1);
				mMessage_text.setEnabled(false);
				mMessage_text.setText("已同意");
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				// Failure and error both put the button back in its enabled agree state, so the
				// user can tap it again.
				mMessage_text.setEnabled(true);
				mMessage_text.setText("同意");
			}

			@Override
			public void onError() {
				mMessage_text.setEnabled(true);
				mMessage_text.setText("同意");
			}
		});
	}
}
