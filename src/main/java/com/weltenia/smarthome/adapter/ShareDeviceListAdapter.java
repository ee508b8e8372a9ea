/*
 * Shows shareable devices as rows with a name, a fixed group label, a picture and a check box,
 * reusing rows through a Holder stored as the view's tag. The check state lives in each
 * ShareDevice: the row reads it on bind and a tap on the box flips it. This way the selection
 * survives row recycling and can be read back from the data list.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.ShareDevice;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShareDeviceListAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<ShareDevice> mDataList;
	protected LayoutInflater mInflater;

	public ShareDeviceListAdapter() {

	}

	public ShareDeviceListAdapter(Context context, List<ShareDevice> data) {
		mContext = context;
		mDataList = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		final ShareDevice shareDevice = mDataList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_share_devie_item,
					parent, false);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.groupTv = (TextView) convertView.findViewById(R.id.groupName);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
			holder.picIv = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		String name = shareDevice.getEquipmentname();
		// Null or blank names show the unnamed-device string instead.
		if(name == null || TextUtils.isEmpty(name.trim())) {
			holder.nameTv.setText(R.string.unname_device);
		} else {
			holder.nameTv.setText(name);
		}
		// Every row shows the same ungrouped label; the device's own group is never read.
		holder.groupTv.setText(R.string.un_group_device);

		String device_pic = shareDevice.getEquipmentPicture();
		// Null or blank picture URLs load the bundled default image.
		if (device_pic == null || TextUtils.isEmpty(device_pic.trim())) {
			Picasso.with(mContext).load(R.mipmap.default_device_ufo_1).into(holder.picIv);
		} else {
			Picasso.with(mContext).load(device_pic).into(holder.picIv);
		}
		// The box is set from the model on every bind, so a recycled row does not keep the
		// previous device's check state.
		holder.checkBox.setChecked(shareDevice.isCheck());
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips only the flag in the model. No redraw is needed, because a clicked
				// CheckBox has already toggled its own display.
				shareDevice.setCheck(!shareDevice.isCheck());
			}
		});
		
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
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class Holder {
		TextView nameTv;
		TextView groupTv;
		CheckBox checkBox;
		ImageView picIv;
	}

}
