/*
 * Stand-in for PullLoadMoreRecyclerView (com.commonlib.pullloadmorerecyclerview): a RecyclerView
 * inside a SwipeRefreshLayout. Pulling down asks the listener to refresh; scrolling down to the
 * last item asks it to load more. Either stays in progress, and starts no other, until
 * setPullLoadMoreCompleted.
 */
package com.commonlib.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One flag, mLoading, covers both a pull refresh and a load more, so the listener gets neither
 * while either runs, until setPullLoadMoreCompleted or setRefreshing(false) clears it; a pull
 * during a load only puts the spinner back as it was. setLinearLayout has to run before the list
 * scrolls, since the scroll check casts the layout manager to LinearLayoutManager.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final RecyclerView mRecyclerView;
    private PullLoadMoreListener mListener;
    private boolean mLoading;

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mLoading || mListener == null) {
                    mSwipeRefreshLayout.setRefreshing(mLoading);
                    return;
                }
                mLoading = true;
                mListener.onRefresh();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0 || mLoading || mListener == null) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
                    mLoading = true;
                    mSwipeRefreshLayout.setRefreshing(true);
                    mListener.onLoadMore();
                }
            }
        });
    }

    public void setLinearLayout() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
    }

    /** Shows or hides the refresh spinner, and counts as a load in progress while it shows. */
    public void setRefreshing(final boolean refreshing) {
        mLoading = refreshing;
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        mRecyclerView.addItemDecoration(decor);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setPullLoadMoreCompleted() {
        setRefreshing(false);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mListener = listener;
    }
}
