/*
 * Renders a list of boiler devices as rows, reusing inflated rows through a Holder stored as the
 * view tag. getView casts each entry to both SmartDevice and IBoilerDevice, so the list must hold
 * objects of both types. A row shows one of four states. An app-level init failure comes first,
 * then a connected device with its on/off icon, then the failed and offline texts, and finally a
 * progress bar for any other status. The list is held by reference, so changes made through
 * getSmartDeviceList appear after notifyDataSetChanged.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.IBoilerDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BoilerListAdapter extends BaseAdapter {
    private Context mContext;
    private List<SmartDevice> mDevices;
    protected LayoutInflater mInflater;

    public BoilerListAdapter(Context context, List<SmartDevice> devices) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDevices = devices;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
     */
    class Holder {
        ImageView deviceImage;
        TextView deviceNameTv;
        View controlView;
        ImageView switchIv;
        TextView statusTv;
        ProgressBar progress;
        TextView tempTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SmartDevice device = mDevices.get(position);
        // The same element is read through the boiler interface for status, power and temperature.
        final IBoilerDevice item = (IBoilerDevice) mDevices.get(position);
        Holder holder = null;

        // A new row is inflated only when the list has no recycled view to reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_boiler_device_linearlayout_style, parent, false);
            holder = new Holder();
            holder.deviceImage = (ImageView) convertView.findViewById(R.id.deviceImage);
            holder.deviceNameTv = (TextView) convertView.findViewById(R.id.device_name);
            holder.tempTv = (TextView) convertView.findViewById(R.id.tmp);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.controlView = convertView.findViewById(R.id.control_view);
            holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.switchIv = (ImageView) convertView.findViewById(R.id.deviceToggle);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        final AbstractSmartDevice.DeviceStatus status = item.getStatus();
        // The application's failure status is checked before the device status, so it overrides
        // every device state.
        if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("初始化失败");
        } else if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
            holder.controlView.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.GONE);
            boolean powerStatus = item.isStatusOnOff();
            if(powerStatus){
                holder.switchIv.setImageResource(R.drawable.device_open);
            }else{
                holder.switchIv.setImageResource(R.drawable.device_closed);
            }
        } else if (status == AbstractSmartDevice.DeviceStatus.FAIL) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("连接失败");
        } else if (status == AbstractSmartDevice.DeviceStatus.OFFLINE) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText("设备离线");
        } else {
            holder.controlView.setVisibility(View.GONE);
            if (holder.progress != null)
                holder.progress.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.GONE);
        }
        String pic = device.getDeviceEntity().getEquipmenturl();
        // A null, empty or whitespace-only url shows the boiler icon instead.
        if (pic == null || TextUtils.isEmpty(pic.trim())) {
            Picasso.with(mContext).load(R.drawable.listitem_boiler_ico).into(holder.deviceImage);
        } else {
            Picasso.with(mContext).load(pic).into(holder.deviceImage);
        }
        // The listener is set on every bind, so a recycled row toggles the device it currently
        // shows, not the one it was inflated for.
        holder.switchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sends the inverse of the current on/off state and redraws at once. The icon then
                // reflects whatever isStatusOnOff reports at that moment.
                item.open(!item.isStatusOnOff());
                notifyDataSetChanged();
            }
        });
        String name = device.getDeviceEntity().getName();
        boolean nameNull = ((name == null) || name.trim().isEmpty());
        int tempActive = item.getTempActive();
        // A reading of 0 hides the temperature line. For example, 45 is shown as "采暖实时温度:45℃".
        if(tempActive==0){
            holder.tempTv.setVisibility(View.GONE);
        }else{
            holder.tempTv.setVisibility(View.VISIBLE);
            holder.tempTv.setText("采暖实时温度:"+tempActive+"℃");
        }
        // A null or blank name falls back to the default boiler label.
        holder.deviceNameTv.setText(nameNull ? "壁挂炉" : name);
        return convertView;
    }

    /**
     * Returns the adapter's own list instance, not a copy.
     */
    public List<SmartDevice> getSmartDeviceList() {
        return mDevices;
    }

}
