/*
 * Binds share-user entries to recycler rows that show a tag, a shared-device count and an avatar,
 * and sends a row tap to one of two screens. setDatas replaces the list and the context and
 * refreshes the view. getItemCount reports zero until setDatas is called, and binding reads the
 * context set there, so setDatas must come before any row is bound.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.AddFamilyActivity;
import com.weltenia.smarthome.activity.ShareUserDevicesActivity;
import com.weltenia.smarthome.entity.ShareUser;

import java.util.List;

public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.MyViewHolder> {
    private List<ShareUser> datas;
    private Context mContext;

    /**
     * Keeps a reference to the caller's list, so later changes to that list appear only after
     * another notify call.
     */
    public void setDatas(List<ShareUser> datas, Context context) {
        this.datas = datas;
        mContext = context;
        notifyDataSetChanged();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.familyTag.setText(datas.get(position).getFriendTag());
        holder.deviceNum.setText(mContext.getString(R.string.share_device_cnt,datas.get(position).getShareCount()));

        // dontAnimate drops the crossfade, and the placeholder shows until the picture loads.
        Glide.with(mContext)
                .load(datas.get(position).getFriendPicture())
                .dontAnimate()
                .placeholder(R.mipmap.background_icon)
                .into(holder.avatar);

        // The listener captures the bind-time position, so if rows move without a rebind, a tap
        // reads whichever entry is now at that index.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A person entry opens the screen of the devices shared with that person and any
                // other entry opens the add screen.
                if(datas.get(position).isPerson()) {
                    Bundle bundle = new Bundle();
                    // The extra keys are fixed strings; "mobile" is filled from getFriendName and
                    // "name" from getFriendTag.
                    bundle.putString("uid", datas.get(position).getFriendId());
                    bundle.putString("avatar", datas.get(position).getFriendPicture());
                    bundle.putString("name", datas.get(position).getFriendTag());
                    bundle.putString("mobile", datas.get(position).getFriendName());
                    Intent intent = new Intent(mContext, ShareUserDevicesActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(mContext, AddFamilyActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Looks up the three child views once per inflated row and keeps the row itself so the click
     * listener can be attached to it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView familyTag;
        TextView deviceNum;
        ImageView avatar;
        View mView;

        public MyViewHolder(View view) {
            super(view);
            familyTag = (TextView) view.findViewById(R.id.item_familyTag);
            deviceNum = (TextView) view.findViewById(R.id.item_deviceNum);
            avatar = (ImageView) view.findViewById(R.id.item_avatar);
            mView = view;
        }
    }
}
