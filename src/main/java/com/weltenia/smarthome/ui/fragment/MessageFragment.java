package com.weltenia.smarthome.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.commonlib.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.MessageCenterActivity;
import com.weltenia.smarthome.activity.MessageInfoActivity;
import com.weltenia.smarthome.contract.MessagesContract;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.eventbus.MessageEvent;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.presenter.MessagesPresenter;
import com.weltenia.smarthome.ui.adapter.MessageRecyclerAdapter;
import com.weltenia.smarthome.utils.DividerItemDecoration;
import com.weltenia.smarthome.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one message list, selected by the "type" argument, and keeps the shared unread badge count
 * in SPUtils under "count".
 */
public class MessageFragment extends Fragment implements MessagesContract.View {

    private String mUserid;
    private Activity mActivity;
    private int mType;
    private MessageRecyclerAdapter mAdapter;
    private MessagesContract.Presenter mPresenter;
    private PullLoadMoreRecyclerView mRecycler;
    private List<MessageInfo.DataBean.DataListBean> mDataList = new ArrayList<>();
    private int mDotCount = 0;
    private TextView mCount_text;
    private int page = 1;
    private int count = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCount_text = (TextView) getActivity().findViewById(R.id.messagge_count);
        // A view made again (back stack, pager) comes here again before any onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter = new MessagesPresenter(this);
        mUserid = GlobalApplication.getInstance().getLoginUser().getUserid();
        mType = getArguments().getInt("type");

        mRecycler = (PullLoadMoreRecyclerView) view.findViewById(R.id.pullLoadMoreRecyclerView);
        mRecycler.setLinearLayout();
        mRecycler.setRefreshing(true);

        mAdapter = new MessageRecyclerAdapter(getActivity(), mDataList);
        mRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecycler.setAdapter(mAdapter);
        mAdapter.setOnMessageCallBack(new MessageRecyclerAdapter.OnMessageCallBack() {
            @Override
            public void ContentClick(int position) {
                MessageInfo.DataBean.DataListBean bean = mDataList.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("messageid", bean.getMessageId());
                bundle.putInt("position", position);
                bundle.putParcelable("message", bean);
                if (bean.getStatus() == 0) {
                    // findViewHolderForAdapterPosition returns null when the row is off screen or
                    // not yet laid out; the dot update assumes the tapped row is visible.
                    MessageRecyclerAdapter.ViewHolder holder = (MessageRecyclerAdapter.ViewHolder) mRecycler.getRecyclerView().findViewHolderForAdapterPosition(position);
                    holder.dot.setVisibility(View.INVISIBLE);
                    // The stored count is decremented only for status 0 messages, so each message
                    // lowers the badge at most once; only the type 1 list counts the badge.
                    if (mType == MessageCenterActivity.MSG_REQUEST) {
                        mDotCount--;
                        saveCount();
                    }
                    bean.setStatus(1);
                }
                MessageInfoActivity.launch(getContext(), MessageInfoActivity.class, bundle);
            }

            @Override
            public void ButtonClick(int position) {
                MessageInfo.DataBean.DataListBean bean = mDataList.get(position);
                int messageId = bean.getMessageId();
                // The holder is looked up before the status check because agreeRequest also
                // receives it.
                MessageRecyclerAdapter.ViewHolder holder = (MessageRecyclerAdapter.ViewHolder) mRecycler.getRecyclerView().findViewHolderForAdapterPosition(position);
                holder.agree.setEnabled(false);
                holder.agree.setText("已同意");
                if (bean.getStatus() == 0) {
                    holder.dot.setVisibility(View.INVISIBLE);
                    bean.setStatus(1);
                    mDotCount--;
                    saveCount();
                }
                // Refreshes the badge even when nothing changed, so the view matches what SPUtils
                // stores.
                setCount();
                agreeRequest(messageId, holder);
            }
        });
        mRecycler.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh restarts at page 1 and showMessages replaces the list; load
                // more increments page and loadMore appends.
                page = 1;
                setlist(true);
            }

            @Override
            public void onLoadMore() {
                page++;
                setlist(false);
            }
        });
        setlist(true);
    }

    private void agreeRequest(int messageId, final MessageRecyclerAdapter.ViewHolder holder) {

        Rest rest = new Rest("message/confirm");
        rest.addParam("userId", mUserid);
        rest.addParam("messageId", messageId);
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) throws JSONException {
                Log4j.i(rawJsonObj.toString());
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(msg);
                holder.agree.setEnabled(true);
                holder.agree.setText("同意");
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                Log4j.i("error");
                holder.agree.setEnabled(true);
                holder.agree.setText("同意");
                Toast.makeText(mActivity, R.string.network_error_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setlist(Boolean isfresh) {
        mPresenter.LoadMessages(mUserid, page, count, mType, isfresh);
    }

    @Override
    public void showMessages(List<MessageInfo.DataBean.DataListBean> messages) {
        // Replaces the whole list; only the first page or a refresh is expected here, later pages
        // go through loadMore.
        mDataList.clear();
        mDataList.addAll(messages);
        mAdapter.setData(getActivity(), mDataList);
        mRecycler.setPullLoadMoreCompleted();
        // Only type 1 lists recount unread items, and only the current page is counted, so the
        // badge reflects at most count (10) items.
        if (mType == MessageCenterActivity.MSG_REQUEST) {
            mDotCount = 0;
            for (MessageInfo.DataBean.DataListBean bean : messages) {
                if (bean.getStatus() == 0) mDotCount++;
            }
            saveCount();
        }
        setCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the persisted count so changes made while another screen was in front show up.
        setCount();
    }

    @Override
    public void loadMore(List<MessageInfo.DataBean.DataListBean> messages) {
        mDataList.addAll(messages);
        mAdapter.setData(getActivity(), mDataList);
        mRecycler.setPullLoadMoreCompleted();
    }

    @Override
    public void loadFailed(Boolean isfresh) {
        // A failed load more gives its page back, so the next one asks for it again.
        if (!isfresh) page--;
        mRecycler.setPullLoadMoreCompleted();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus here because registration happens in onActivityCreated;
        // skipping it would leave the fragment subscribed after destruction.
        mPresenter.unsubcrible();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        int action = event.getAction();
        int position = event.getPosition();
        MessageRecyclerAdapter.ViewHolder holder = (MessageRecyclerAdapter.ViewHolder) mRecycler.getRecyclerView().findViewHolderForAdapterPosition(position);
        // No row at that position: another list's event, or a row not laid out.
        if (holder == null) return;
        if (action == 0) {
            holder.agree.setEnabled(false);
            holder.agree.setText("已拒绝");
        } else if (action == 1) {
            holder.agree.setEnabled(false);
            holder.agree.setText("已同意");
        }
    }

    private void saveCount() {
        SPUtils.put(mActivity, "count", mDotCount);
    }

    private void clearCount() {
        SPUtils.remove(mActivity, "count");
    }

    private void setCount() {
        // The value is stored as an int by saveCount, so the cast back to int relies on that type
        // being kept.
        int unreadCount = (int) SPUtils.get(mActivity, "count", 0);
        if (unreadCount > 0) {
            mCount_text.setVisibility(View.VISIBLE);
            // Counts above 99 show the count_total string instead of the number, so the badge
            // stays short.
            if (unreadCount <= 99) mCount_text.setText(String.valueOf(unreadCount));
            else mCount_text.setText(R.string.count_total);
            return;
        }
        mCount_text.setVisibility(View.GONE);
    }
}
