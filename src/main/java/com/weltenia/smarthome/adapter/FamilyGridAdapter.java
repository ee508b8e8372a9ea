/*
 * Feeds a grid with share-user cells. Each cell shows one of three overlapping layers, chosen from
 * the entry: an add cell, a named placeholder, or a full info cell with a name and a shared-device
 * count. getView recycles cells through a tagged Holder and loads an avatar with Picasso in both
 * branches. deletItem removes an entry and refreshes the grid.
 */
package com.weltenia.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.ShareUser;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FamilyGridAdapter extends BaseAdapter
{
	protected List<ShareUser> mDataList;
	protected Context mContext;
	protected LayoutInflater mInflater;

	public FamilyGridAdapter(){}

	public FamilyGridAdapter(Context context, List<ShareUser> dataList)
	{
		this.mContext = context;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(context);
	}

	@SuppressLint("StringFormatMatches")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ShareUser item = mDataList.get(position);
		Holder holder;

		if (convertView == null)
		{
			convertView=mInflater.inflate(R.layout.layout_user_item, parent,false);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.avatarIv = (ImageView) convertView.findViewById(R.id.avatar);
			holder.cntTv = (TextView) convertView.findViewById(R.id.cnt);
			holder.nameHolderView = (TextView) convertView.findViewById(R.id.nameHolder);
			holder.mInfoView = convertView.findViewById(R.id.views_layer);
			holder.mPlaceHolderView = convertView.findViewById(R.id.add_layer);
			holder.mAddView = convertView.findViewById(R.id.empty_layer);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
        // All three layers are set in every branch because a recycled cell keeps the visibility of
        // its last use. A non-person gets the add layer, a person with a user id gets the info
        // layer, and a person without one gets the placeholder, which carries only the tag.
        if(!item.isPerson()) {
            holder.mAddView.setVisibility(View.VISIBLE);
            holder.mPlaceHolderView.setVisibility(View.GONE);
            holder.mInfoView.setVisibility(View.GONE);
        }else{
            if(item.getUserId()!=null) {
                holder.mAddView.setVisibility(View.GONE);
                holder.mPlaceHolderView.setVisibility(View.GONE);
                holder.mInfoView.setVisibility(View.VISIBLE);
                holder.nameTv.setText(item.getFriendTag());
                holder.cntTv.setText(mContext.getString(R.string.share_device_cnt,item.getShareCount()));
            }else{
                holder.mAddView.setVisibility(View.GONE);
                holder.mPlaceHolderView.setVisibility(View.VISIBLE);
                holder.mInfoView.setVisibility(View.GONE);
                holder.nameHolderView.setText(item.getFriendTag());
            }
        }

		// A null or whitespace-only URL falls back to the default avatar, so "  " loads
		// share_def_avatar.
		String headUrl = item.getFriendPicture();
		if((headUrl != null) && !TextUtils.isEmpty(headUrl.trim()))
			Picasso.with(mContext).load(headUrl).into(holder.avatarIv);
		else
			Picasso.with(mContext).load(R.mipmap.share_def_avatar).into(holder.avatarIv);
		return convertView;
	}

	@Override
	public int getCount()
	{
		return  mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return  mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Removes by value, which drops the first element equal to the entry at that index, then
	 * redraws. The list is the one given to the constructor, so the caller's list shrinks too.
	 */
	public void deletItem(int position) {
		ShareUser selectData = mDataList.get(position);
		mDataList.remove(selectData);
		notifyDataSetChanged();
	}

	class Holder
	{
		TextView nameTv;
		ImageView avatarIv;
		TextView cntTv;
		TextView nameHolderView;
		View mInfoView;
		View mPlaceHolderView;
		View mAddView;
	}
}
