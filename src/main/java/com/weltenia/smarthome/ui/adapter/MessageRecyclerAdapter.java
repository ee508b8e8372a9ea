/*
 * Shows message entries in a RecyclerView, one row per entry of the list it is given.
 * onBindViewHolder fills each row from its entry: the title, the content, a relative time from
 * settime, a dot driven by status, an agree button from showStatu, and an avatar from the JSON in
 * showAvator, which for type 6 also sets a name as the title. Taps on a row and on its agree
 * button go to OnMessageCallBack with the adapter position. setData and changeItem update the data
 * and trigger redraws.
 */
package com.weltenia.smarthome.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.utils.TimeUtils;
import com.weltenia.smarthome.widget.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.ViewHolder> {
    /**
     * The caller's list is kept as given, not copied, so edits the caller makes show only after a
     * notify call.
     */
    private List<MessageInfo.DataBean.DataListBean> mDatalist;
    private Activity mActivity;
    /**
     * Must be set before any row is tapped, because the click handlers call it without a null
     * check.
     */
    private OnMessageCallBack  mCallBack;

    public MessageRecyclerAdapter(Activity activity,List<MessageInfo.DataBean.DataListBean> datalist){
        this.mActivity = activity;
        this.mDatalist = datalist;
    }
    /**
     * Replaces the list and the activity that Glide loads with, then redraws every row.
     */
    public void setData(Activity activity,List<MessageInfo.DataBean.DataListBean> datalist){
        this.mActivity = activity;
        this.mDatalist = datalist;
        notifyDataSetChanged();
    }
    public void setOnMessageCallBack(OnMessageCallBack callBack){
        this.mCallBack = callBack;
    }

    @Override
    public MessageRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(MessageRecyclerAdapter.ViewHolder holder, int position) {

        MessageInfo.DataBean.DataListBean data = mDatalist.get(position);
        holder.title.setText(data.getMessageTypeName());
        holder.content.setText(data.getContent());
        long messageTime = data.getCreateTime();
        settime(holder.time, messageTime);

        // Only status 0 shows the dot. Any other value hides it, and a recycled row is reset
        // either way.
        int status = data.getStatus();
        if(status == 0)
            holder.dot.setVisibility(View.VISIBLE);
        else
            holder.dot.setVisibility(View.GONE);

        int messageType = data.getMessageType();
        int confirm = data.getConfirm();
        long now = TimeUtils.getCurrentTimeInLong();
        // Integer division rounds down to whole minutes. For example, 1,250,000 ms elapsed gives
        // 20, which is not above 20, so a type 5 request can still be agreed to.
        long minutes = (now - data.getCreateTime())/60000;
        showStatu(messageType,confirm,holder.agree,minutes);

        String messageData = data.getMessageData();

        // For type 6 this can overwrite the title set from getMessageTypeName above.
        showAvator(messageType, messageData, holder.showImage, holder.title);

    }

    /**
     * Parses messageData as JSON. For type 6 the title becomes nickName if it is non-empty,
     * otherwise friendName, which may itself be empty. A non-empty picUrl is loaded into the image
     * and otherwise the default head icon is used. On a JSONException only the stack trace is
     * printed, so a recycled row keeps the image and title it showed before.
     */
    private void showAvator(int messageType,String messageData, CircleImageView showImage, TextView title) {
        try {
            JSONObject obj = new JSONObject(messageData);
            String url = "",nick = "",friendName = "";
            if (obj.has("friendName"))
                 friendName = obj.getString("friendName");
            if (obj.has("nickName")) {
                nick = obj.getString("nickName");
            }
            if (messageType == 6){
                title.setText(!nick.isEmpty()?nick:friendName);
            }
            if (obj.has("picUrl"))
                url = obj.getString("picUrl");
            if (url != null && !url.isEmpty())
                Glide.with(mActivity).load(url).into(showImage);
            else Glide.with(mActivity).load(R.mipmap.icon_headimage).into(showImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Types 5 and 6 show the button and set its text and state from confirm. Any other type
     * disables it and makes it INVISIBLE, which keeps its layout space.
     */
    private void showStatu(int messageType,int confirm, TextView agree, long minutes) {
        if (messageType == 5 || messageType== 6) {
            // A recycled row may come from another type or an answered request.
            agree.setVisibility(View.VISIBLE);
            switch (confirm) {
                case 0:
                    agree.setEnabled(true);
                    agree.setText("同意");
                    if (messageType == 5){
                        // A type 5 request left unanswered for 21 minutes shows as timed out; at
                        // exactly 20 minutes it is still enabled.
                        if (minutes > 20){
                          agree.setEnabled(false);
                          agree.setText("已超时");
                        }
                    }
                    break;
                case 1:
                    agree.setEnabled(false);
                    agree.setText("已同意");
                    break;
                case 2:
                    agree.setEnabled(false);
                    agree.setText("已拒绝");
                    break;
                // Other confirm values leave the enabled state and text from whatever row this
                // holder last showed.
                default:
                    break;
            }
        }else{
            agree.setEnabled(false);
            agree.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The listeners are set once per holder and read the adapter position only at tap time, so
     * they stay correct after rows move or are recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView content;
        public TextView agree;
        public TextView time;
        public ImageView dot;
        CircleImageView showImage;
        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            agree = (TextView) itemView.findViewById(R.id.agree);
            time = (TextView) itemView.findViewById(R.id.time);
            dot =(ImageView) itemView.findViewById(R.id.dot);
            showImage = (CircleImageView) itemView.findViewById(R.id.showImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while layout is pending.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) mCallBack.ContentClick(getAdapterPosition());
                }
            });
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) mCallBack.ButtonClick(getAdapterPosition());
                }
            });
        }
    }
    /**
     * Picks a label from the elapsed milliseconds: above 60 s and below 59 min gives one_min_ago,
     * below 24 h gives one_hour_ago, below 48 h gives one_day_ago, and anything longer gives the
     * formatted date. For example, 90 minutes is 5,400,000 ms, which is at least 3,540,000, so the
     * row shows one_hour_ago. At 60 s or less, or for a future time, no text is set and a recycled
     * row keeps its old time.
     */
    private void settime(TextView timeContent, long messageTime) {
        long currentTime = TimeUtils.getCurrentTimeInLong();
        long time = currentTime-messageTime;
        if (time > 60*1000 && time < 59*60*1000){
            timeContent.setText(R.string.one_min_ago);
        } else if (time >= 59*60*1000 && time < 24*3600*1000){
            timeContent.setText(R.string.one_hour_ago);
        } else if (time >= 24*3600*1000 && time < 48*3600*1000){
            timeContent.setText(R.string.one_day_ago);
        } else if (time >= 48*3600*1000) {
            timeContent.setText(TimeUtils.getTime(messageTime, TimeUtils.DATE_FORMAT_DATE));
        }
    }
    @Override
    public int getItemCount() {
        return mDatalist.size();
    }
    /**
     * Resets confirm to 0 and redraws just this row, so showStatu enables the button with the
     * agree text again, or shows it as timed out for a type 5 entry older than 20 minutes.
     */
    public void changeItem(int position){
        mDatalist.get(position).setConfirm(0);
        notifyItemChanged(position);
    }

    /**
     * ButtonClick is called for the agree view and ContentClick for the whole row, each with the
     * holder's current adapter position.
     */
    public interface OnMessageCallBack{
        void ButtonClick(int positon);
        void ContentClick(int position);
    }
}
