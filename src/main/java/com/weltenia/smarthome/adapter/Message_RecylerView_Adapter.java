/*
 * Binds message records to card rows showing a title, a date, the content and an avatar, and
 * passes taps and long presses to a listener set on the adapter. Each bind parses the record's
 * JSON payload to pick the avatar URL and, for one message type, to replace the title with a
 * nickname. delete removes a record from the caller's list and refreshes every row.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.MessageInfo;
import com.weltenia.smarthome.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Message_RecylerView_Adapter extends RecyclerView.Adapter<Message_RecylerView_Adapter.MyViewHolder>
{
    Context mContext;
    List<MessageInfo.DataBean.DataListBean> mDatas;

    /**
     * The raw list is stored unchecked, so its elements must be DataListBean, or binding fails
     * with a cast error.
     */
    public Message_RecylerView_Adapter(Context context, List Data)
    {
        mContext=context;
        mDatas=Data;
    }

    private OnItemClickLister mOnItmeClickLister;

    public void setOnItemClickLister(OnItemClickLister mOnItemClickLister)
    {
        mOnItmeClickLister=mOnItemClickLister;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_message_recyclerv,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        MessageInfo.DataBean.DataListBean message=mDatas.get(position);

        holder.mContent.setText(message.getContent());
        holder.mTitle.setText(message.getMessageTypeName());
        holder.mTime.setText(TimeUtils.getTime(message.getCreateTime(),TimeUtils.DATE_FORMAT_DATE));

        // Type 6 is the only type whose title comes from the payload; every other type keeps the
        // type name set above.
        int messageType = message.getMessageType();
        String data=message.getMessageData();
        try {
            JSONObject obj = new JSONObject(data);
            String url="";

            // nickName must be present. If it is absent, getString throws and the avatar steps
            // below are skipped; friendName and picUrl are optional.
            String nick = obj.getString("nickName");
            String friendName = "";
            if(obj.has("friendName"))
                friendName = obj.getString("friendName");
            if(messageType == 6) {
                // An empty nickname falls back to the friend name, so
                // {"nickName":"","friendName":"x"} titles the row "x".
                holder.mTitle.setText(!nick.isEmpty()?nick : friendName);
            }
            if(obj.has("picUrl")) {
                url = obj.getString("picUrl");
            }

            // A missing or empty picUrl loads the default head image, so every payload that parses
            // sets the avatar.
            if(url!=null && !url.isEmpty()) {
                Picasso.with(mContext).load(url).into(holder.mAvatarView);
            }else{
                Picasso.with(mContext).load(R.mipmap.icon_headimage).into(holder.mAvatarView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Listeners are attached only if one was set before this row binds; setting one later
        // affects only rows bound afterwards.
        if(mOnItmeClickLister!=null)
        {
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The position is read from the holder at click time, not taken from the
                    // bind-time argument, so it reflects where the row sits now.
                    int pos=holder.getLayoutPosition();
                    mOnItmeClickLister.onItemClick(holder.mCardView,pos);
                }
            });

                holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v)
                {
                    int pos=holder.getLayoutPosition();
                    mOnItmeClickLister.onItemLongClick(holder.mCardView,pos);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });


        }

    }

    @Override
    public int getItemCount()
    {
        return mDatas==null?0:mDatas.size();
    }

    /**
     * A null list is skipped but the refresh still runs; an out-of-range position throws from
     * remove.
     */
    public void delete(int position)
    {
        if(mDatas!=null)
            mDatas.remove(position);
        notifyDataSetChanged();
    }

    public interface OnItemClickLister
    {
        void onItemClick(View view, int position);

        void onItemLongClick(View view,int position);
    }


    class MyViewHolder extends RecyclerView.ViewHolder
{
    TextView  mTitle,mTime,mContent;
    CardView mCardView;
    ImageView mAvatarView;

    MyViewHolder(View itemView)
    {
        super(itemView);
        mTitle=(TextView)itemView.findViewById(R.id.message_title);
        mTime=(TextView)itemView.findViewById(R.id.message_time);
        mContent=(TextView)itemView.findViewById(R.id.message_content);
        mCardView=(CardView)itemView.findViewById(R.id.item_cardView);
        mAvatarView=(ImageView)itemView.findViewById(R.id.img);
    }

}


}
