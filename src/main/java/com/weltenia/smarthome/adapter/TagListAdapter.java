/*
 * Lists tags as rows, with a check mark on the row whose id matches the tag given to the
 * constructor. Tag names are stored URL-encoded and are decoded as UTF-8 before display. Rows are
 * reused through a Holder stored as the view's tag.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.Tag;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class TagListAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<Tag> mDataList;
	/**
	 * Must be non-null whenever rows are drawn, because getView reads its id for every row.
	 */
	protected Tag mCurrentTag;
	protected LayoutInflater mInflater;

	public TagListAdapter() {

	}

	public TagListAdapter(Context context, List<Tag> data, Tag tag) {
		mContext = context;
		mDataList = data;
		mCurrentTag = tag;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		Tag tag = mDataList.get(position);
		if (convertView == null) {
			convertView = mInflater
                    .inflate(R.layout.layout_tag_item, parent, false);
			holder = new Holder();
			holder.tagTv = (TextView) convertView.findViewById(R.id.tag);
			holder.checkIv = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		try {
			// Decodes percent escapes and plus signs. For example, "home%20office" and
			// "home+office" both show as "home office".
			holder.tagTv.setText(URLDecoder.decode(tag.getTagname(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so this branch only logs, and the
			// row text is then left unset.
			e.printStackTrace();
		}
		// The check is shown or hidden on every bind, so a recycled row never keeps the mark from
		// its earlier tag.
		if(tag.getTagid() == mCurrentTag.getTagid()) {
			holder.checkIv.setVisibility(View.VISIBLE);
		} else {
			holder.checkIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the tag text and check mark views so they are looked up only once per inflated row.
	 */
	class Holder {
		TextView tagTv;
		ImageView checkIv;
	}

}
