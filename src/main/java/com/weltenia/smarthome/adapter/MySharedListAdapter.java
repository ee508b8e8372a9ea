/*
 * Builds rows for a list of devices shared with this user, using a layout that also holds a sender
 * field. Each call to getView reuses a recycled row's cached Holder or inflates a new one, then
 * writes the device name, group name and picture into it. A blank name or group shows a string
 * resource instead, and a missing picture shows a bundled default image. The adapter reads the
 * list it was given on every call, so changes to that list appear after the owner asks for a
 * redraw.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.ShareDevice;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MySharedListAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<ShareDevice> mDataList;
    protected LayoutInflater mInflater;

    /**
     * All fields stay null with this constructor, so the adapter cannot count or draw rows until
     * they are set.
     */
    public MySharedListAdapter() {
    }

    public MySharedListAdapter(Context context, List<ShareDevice> dataList) {
        super();
        this.mContext = context;
        this.mDataList = dataList;
        this.mInflater = LayoutInflater.from(context);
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
        // Position doubles as the row id, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShareDevice device = mDataList.get(position);
        Holder holder;
        // Only a fresh row pays for inflation and findViewById; a recycled row brings its Holder
        // back through getTag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_shared2me_devie_item, parent, false);
            holder = new Holder();

            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            holder.groupTv = (TextView) convertView.findViewById(R.id.groupName);
            holder.fromTv = (TextView) convertView.findViewById(R.id.from);
            holder.picIv = (ImageView) convertView.findViewById(R.id.pic);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Trimming makes a whitespace-only name, for example "  ", count as blank and show the
        // unnamed label.
        if (TextUtils.isEmpty(device.getEquipmentName().trim())) {
            holder.nameTv.setText(mContext.getString(R.string.unname_device));
        } else {
            holder.nameTv.setText(device.getEquipmentName());
        }
        // Unlike the name, the tag name is tested untrimmed, so spaces alone still count as a
        // group name.
        if (TextUtils.isEmpty(device.getTagName())) {
            holder.groupTv.setText(mContext.getString(R.string.un_group_device));
        } else {
            holder.groupTv.setText(device.getTagName());
        }

        String pic = device.getEquipmentPicture();
        // The picture string is trimmed only for the blank test; a non-blank value is passed to
        // Picasso unchanged.
        if (pic == null || TextUtils.isEmpty(pic.trim())) {
            Picasso.with(mContext).load(R.mipmap.default_device_ufo_1).into(holder.picIv);
        } else {
            Picasso.with(mContext).load(pic).into(holder.picIv);
        }
        return convertView;
    }

    class Holder {
        TextView nameTv;
        TextView groupTv;
        TextView fromTv;
        ImageView picIv;
    }

}
