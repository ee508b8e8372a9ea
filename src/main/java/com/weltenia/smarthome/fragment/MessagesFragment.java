package com.weltenia.smarthome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.MessageInfoActivity;
import com.weltenia.smarthome.common.BaseAdapter;
import com.weltenia.smarthome.common.ModelAdapter;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends RecycleFragment {
	private TextView mCount_text;
	private int mType;
	private Activity mActivity;
	int mUnreadCount = 0;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCount_text = (TextView) getActivity().findViewById(R.id.messagge_count);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	protected void loadingData(Bundle bundle, final Boolean refresh) {
		mType = bundle.getInt("type");
		String userid = GlobalApplication.getInstance().getLoginUser().getUserid();
		Rest rest = new Rest("message/user/" + userid + "/");
		rest.addParam("start", mStart);
		rest.addParam("count", mCount);
		rest.addParam("messageModel", mType);
		rest.get(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
				Gson gson = new Gson();
				MessageInfo message = gson.fromJson(rawJsonObj.toString(), MessageInfo.class);
				int total = message.getData().getTotal();
				//这一页是最后一页
				if (mStart * mCount >= total) {
					mStart = total / mCount;
					mRecyclerView.setLoadMoreEnable(false);
				} else {
					mStart = mStart + 1;
					if (mStart > (total / mCount + 1)) {
						mRecyclerView.setLoadMoreEnable(false);
					} else {
						mRecyclerView.setLoadMoreEnable(true);
					}

				}
				List<MessageInfo.DataBean.DataListBean> list = message.getData().getDataList();
				if (list == null) {
					Log.e("MessageActivtiy", "list empty");
				} else {
					if (refresh) {
						mDatas.clear();
						mUnreadCount = 0;
					}
					mDatas.addAll(list);
					sortByTime(mDatas);
					if (mDatas != null && mDatas.size() > 0) {
						mEmpty_text.setVisibility(View.GONE);
						if (mType == 1) {
							for (MessageInfo.DataBean.DataListBean s : list) {
								if (s.getStatus() == 0) {
									mUnreadCount++;
								}
							}
							saveCount();
						}
						setCount();
					} else {
						mEmpty_text.setVisibility(View.VISIBLE);
					}
					mAdapter.setData(mDatas);
				}
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {

			}

			@Override
			public void onError() {

			}
		});
	}

	private void saveCount() {
		SharedPreferences sharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("count", mUnreadCount);
		editor.apply();
	}

	private void setCount() {
		long unreadCount = mActivity.getPreferences(Context.MODE_PRIVATE).getInt("count", 0);
		if (unreadCount > 0) {
			mCount_text.setVisibility(View.VISIBLE);
			if (unreadCount <= 99) {
				mCount_text.setText(String.valueOf(unreadCount));
			} else {
				mCount_text.setText(R.string.count_total);
			}
		} else {
			mCount_text.setVisibility(View.GONE);
		}
	}

	@Override
	protected BaseAdapter getAdapter() {
		mAdapter = new ModelAdapter<MessageInfo.DataBean.DataListBean>(mDatas, R.layout.item_message_recyclerv);
		return mAdapter;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		setCount();
	}

	@Override
	protected void launchActivity(int position) {
		MessageInfo.DataBean.DataListBean bean = (MessageInfo.DataBean.DataListBean) mDatas.get(position);
		if (bean.getStatus() == 0) {
			mUnreadCount--;
			saveCount();
		}
		bean.setStatus(1);
		Bundle bundle = new Bundle();
		bundle.putInt("messageid", bean.getMessageId());
		bundle.putParcelable("message", bean);
		MessageInfoActivity.launch(getContext(),MessageInfoActivity.class,bundle);
	}

	@Override
	protected void onLongClick(int position) {
		Toast.makeText(getActivity(), "test", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void sortByTime(List list) {
		{
			if (!list.isEmpty()) {
				if (list.get(0) instanceof MessageInfo.DataBean.DataListBean) {
					Collections.sort(list, new Comparator<MessageInfo.DataBean.DataListBean>() {
						public int compare(MessageInfo.DataBean.DataListBean lhs, MessageInfo.DataBean.DataListBean rhs) {
							int j = 0;
							try {
								Date createtime1 = TimeUtils.getDate(lhs.getCreateTime());
								Date createtime2 = TimeUtils.getDate(rhs.getCreateTime());
								if (createtime1.getTime() > createtime2.getTime()) {
									j = -1;
								} else if(createtime1.getTime() < createtime2.getTime()){
									j =1;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return j;
						}
					});
				}
			}
		}
	}
}
