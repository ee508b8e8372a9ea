package com.weltenia.smarthome.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.common.BaseAdapter;
import com.weltenia.smarthome.utils.DividerItemDecoration;
import com.weltenia.smarthome.widget.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecycleFragment<T> extends Fragment {

	public RefreshRecyclerView mRecyclerView;
	public LinearLayout mEmpty_text;
	public BaseAdapter mAdapter;
	public SwipeRefreshLayout mSrl;
	public List<T> mDatas = new ArrayList<>();

	public AlertDialog alertDialog;
	public int mCount = 10;
	public int mStart = 1;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Bundle bundle = getArguments();
		loadingData(bundle, true);
	}

	protected abstract void loadingData(Bundle bundle, final Boolean refresh);

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messages, container, false);
		mEmpty_text = (LinearLayout) view.findViewById(R.id.empty_text);
		mRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.id_receclerview);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		mSrl = (SwipeRefreshLayout) view.findViewById(R.id.srl);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mEmpty_text != null) {
			if (mDatas == null || mDatas.size() < 0)
				mEmpty_text.setVisibility(View.VISIBLE);
		}
		if (mSrl != null)
			mSrl.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light);
		if (mRecyclerView != null) {
			mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayout.VERTICAL, false));
			mRecyclerView.setLoadMoreEnable(true);
			mRecyclerView.setFooterResource(R.layout.item_footer);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			mRecyclerView.addOnItemTouchListener(new OnItemTouchListener(mRecyclerView) {
				@Override
				public void onItemClick(RecyclerView.ViewHolder vh) {
					int position = vh.getAdapterPosition();
					launchActivity(position);
				}

				@Override
				public void onItemLongClick(RecyclerView.ViewHolder vh) {
					int position = vh.getAdapterPosition();
					RecycleFragment.this.onLongClick(position);

				}
			});
			mAdapter = getAdapter();
			mRecyclerView.setAdapter(mAdapter);

		}
		onInitAction();
	}

	private void onInitAction() {
		mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDatas.clear();
						mStart = 1;
						mSrl.setRefreshing(false);
						mRecyclerView.setLoadMoreEnable(true);
						Bundle bundle = getArguments();
						loadingData(bundle, true);
						mRecyclerView.notifyData();
					}
				}, 1000);
			}

		});
		mRecyclerView.setOnLoadMoreListener(new RefreshRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMoreListener() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = getArguments();
						loadingData(bundle, false);
						mRecyclerView.notifyData();
					}
				}, 1000);
			}
		});
	}

	private Handler handler = new Handler();

	abstract class OnItemTouchListener implements RecyclerView.OnItemTouchListener {
		private GestureDetectorCompat mGestureDetectorCompat;

		abstract public void onItemClick(RecyclerView.ViewHolder vh);

		abstract public void onItemLongClick(RecyclerView.ViewHolder vh);

		private RecyclerView mRecyclerView;

		public OnItemTouchListener(RecyclerView recyclerView) {
			mRecyclerView = recyclerView;
			mGestureDetectorCompat = new GestureDetectorCompat(mRecyclerView.getContext(), new MyGestureListener(this));
		}

		// 在拦截的onInterceptTouchEvent函数中，
		// 会调用mGestureDetectorCompat来判断事件类型，再依此调用用户的回调函数。
		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {
			mGestureDetectorCompat.onTouchEvent(e);
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			mGestureDetectorCompat.onTouchEvent(e);
			return false;
		}
		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		OnItemTouchListener mTouchListener;

		public MyGestureListener(OnItemTouchListener listener) {
			mTouchListener = listener;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			View childe = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
			if (childe != null) {
				RecyclerView.ViewHolder VH = mRecyclerView.getChildViewHolder(childe);
				mTouchListener.onItemClick(VH);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			View childe = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
			if (childe != null) {
				RecyclerView.ViewHolder VH = mRecyclerView.getChildViewHolder(childe);
				mTouchListener.onItemLongClick(VH);
			}
		}
	}

	protected abstract BaseAdapter getAdapter();

	protected abstract void launchActivity(int position);

	protected abstract void onLongClick(int position);

	public abstract void sortByTime(List<T> list);

}
