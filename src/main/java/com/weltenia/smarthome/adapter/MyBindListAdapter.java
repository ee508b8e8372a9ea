/*
 * Supplies rows for a list of ShareDevice entries, each showing a device name, a group name and a
 * picture. getView reuses recycled rows through a Holder kept in the view tag, then fills the
 * three views from the device at that position. Blank fields fall back to string resources and a
 * bundled default image, and the list is read live on each call, so count and contents follow
 * whatever the list holds then.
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

public class MyBindListAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<ShareDevice> mDataList;
    protected LayoutInflater mInflater;

    /**
     * Leaves every field null; only the two-argument constructor prepares the adapter for getCount
     * and getView.
     */
    public MyBindListAdapter() {
    }

    public MyBindListAdapter(Context context, List<ShareDevice> dataList) {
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
        // The id is the position itself, so it does not stay with a device when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareDevice device = mDataList.get(position);
        Holder holder;
        // A row is inflated only when no recycled view is offered, and its child views are looked
        // up once and cached in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_binded_item, parent, false);
            holder = new Holder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            holder.groupTv = (TextView) convertView.findViewById(R.id.groupName);
            holder.picIv = (ImageView) convertView.findViewById(R.id.pic);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The name is trimmed before the blank test, so a name such as "   " shows the unnamed
        // label, while any other name is shown untrimmed.
        if (TextUtils.isEmpty(device.getEquipmentName().trim())) {
            holder.nameTv.setText(R.string.unname_device);
        } else {
            holder.nameTv.setText(device.getEquipmentName());
        }
        // The tag name is not trimmed, so a group name of only spaces is shown as it is.
        if (TextUtils.isEmpty(device.getTagName())) {
            holder.groupTv.setText(R.string.un_group_device);
        } else {
            holder.groupTv.setText(device.getTagName());
        }
        String pic = device.getEquipmentPicture();
        // A null or whitespace-only picture gets the bundled default image, and any other value is
        // handed to Picasso to load.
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
        ImageView picIv;
    }

}
