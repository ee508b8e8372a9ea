package com.weltenia.smarthome.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.Activity_Detail_Recode;
import com.weltenia.smarthome.common.BaseAdapter;
import com.weltenia.smarthome.common.ModelAdapter;
import com.weltenia.smarthome.entity.RecodeInfo;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecodeFragment extends RecycleFragment {
	@Override
	protected void loadingData(Bundle bundle, final Boolean refresh) {
		String userid = GlobalApplication.getInstance().getLoginUser().getUserid();
		Rest rest = new Rest("user/" + userid + "/feedbacks");
		rest.addParam("start", mStart);
		rest.addParam("count", mCount);
		rest.get(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
				Gson gson = new Gson();
				RecodeInfo recodeInfo = gson.fromJson(rawJsonObj.toString(), RecodeInfo.class);
				int total = recodeInfo.getData().getTotal();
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
				List<RecodeInfo.DataBean.DataListBean> list = recodeInfo.getData().getDataList();
				if (list == null) {
					Log.e("RecodeFragment", "empty");
				} else {
					if (refresh) {
						mDatas.clear();
					}
					mDatas.addAll(list);
					sortByTime(mDatas);
					if (mDatas != null && mDatas.size() > 0) {
						mEmpty_text.setVisibility(View.GONE);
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


	@Override
	protected BaseAdapter getAdapter() {
		mAdapter = new ModelAdapter<RecodeInfo.DataBean.DataListBean>(mDatas, R.layout.item_recode_recyclerv);
		return mAdapter;
	}

	@Override
	protected void launchActivity(int position) {
		RecodeInfo.DataBean.DataListBean recode = (RecodeInfo.DataBean.DataListBean) mDatas.get(position);
		Bundle bundle = new Bundle();
		bundle.putParcelable("recode", recode);
		Activity_Detail_Recode.launch(getContext(), Activity_Detail_Recode.class, bundle);
	}

	@Override
	protected void onLongClick(int position) {

	}

	@Override
	public void sortByTime(List list) {
		{
			if (!list.isEmpty()) {
				if (list.get(0) instanceof RecodeInfo.DataBean.DataListBean) {
					Collections.sort(list, new Comparator<RecodeInfo.DataBean.DataListBean>() {
						public int compare(RecodeInfo.DataBean.DataListBean lhs, RecodeInfo.DataBean.DataListBean rhs) {
							int j = 0;
							try {
								Date createtime1 = TimeUtils.getDate(lhs.getCreateTime());
								Date createtime2 = TimeUtils.getDate(rhs.getCreateTime());
								if (createtime1.getTime() > createtime2.getTime()) {
									j = -1;
								} else if (createtime1.getTime() < createtime2.getTime()) {
									j = 1;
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
