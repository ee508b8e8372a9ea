/*
 * Feeds a list view with one row per account. Each row shows the URL-decoded username and a check
 * mark when the name matches the username stored in preferences. getView reuses recycled rows
 * through a Holder kept in the view tag, and the count, item and id methods read the list passed
 * to the constructor.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.Account;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AccountListAdapter extends BaseAdapter
{
	protected List<Account> mDataList;
	protected Context mContext;
	protected LayoutInflater mInflater;
	
	/**
	 * Leaves every field null, so getView and getCount need an adapter built with the two-argument
	 * constructor.
	 */
	public AccountListAdapter(){}
	
	public AccountListAdapter(Context context , List<Account> dataList)
	{
		this.mContext = context;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(context);  
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Account item = mDataList.get(position);
		Holder holder; 
		
		if (convertView == null) 
		{  
			convertView=mInflater.inflate(R.layout.layout_tag_item, parent,false);
			holder = new Holder();  
			holder.tagTv = (TextView) convertView.findViewById(R.id.tag);
			holder.checkIv = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);  
		}
		else 
		{  
			holder = (Holder) convertView.getTag();  
		}  	
		try {
			// Only the label is decoded; the match below compares the raw account name.
			holder.tagTv.setText(URLDecoder.decode(item.getUsername(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String curUser = GlobalApplication.PREF_MANAGER.getString("username", "");
		// This is a substring test on the raw name, so any account whose name contains the stored
		// username also gets the check mark.
		if(item.getUsername().contains(curUser))
			holder.checkIv.setVisibility(View.VISIBLE);
		else
			holder.checkIv.setVisibility(View.GONE);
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
	
	class Holder
	{
		TextView tagTv;
		ImageView checkIv;
	}
}
