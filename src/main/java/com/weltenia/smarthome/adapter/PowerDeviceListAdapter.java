/*
 * Binds a list of power-distribution devices to ListView rows, reusing recycled rows through a
 * Holder stored as each view's tag. getView chooses one of five display states: app initialization
 * failed, connected, connection failed, offline, or any other status shown as a progress spinner.
 * In the connected state the switch icon follows the power flag, and the mode icon and text follow
 * the mode number. Tapping the switch asks the device to flip its power and redraws the list at
 * once. The device list is held by reference, so changes callers make to it appear after
 * notifyDataSetChanged.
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
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PowerDeviceListAdapter extends BaseAdapter {

	/**
	 * Used both for Picasso image loads and for reading the fallback name string.
	 */
	private Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Held by reference, not copied; getSmartDeviceList hands back this same list.
	 */
	private List<SmartDevice> mDevices;

	public PowerDeviceListAdapter(Context context, List<SmartDevice> devices) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mDevices = devices;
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
		// The row id is just the position, so it changes whenever items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final SmartDevice item = mDevices.get(position);
		// A row is inflated only when no recycled view is offered. Its child views are looked up
		// once and cached in a Holder set as the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_power_device_linearlayout_style, parent,
					false);
			holder = new Holder();
			holder.deviceImage = (ImageView) convertView
					.findViewById(R.id.deviceImage);
			holder.deviceNameTv = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.tempTv = (TextView) convertView.findViewById(R.id.tmp);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			holder.controlView = convertView.findViewById(R.id.control_view);
			holder.statusTv = (TextView) convertView
					.findViewById(R.id.status_tv);
			holder.modeIv = (ImageView) convertView
					.findViewById(R.id.deviceMode);
			holder.switchIv = (ImageView) convertView
					.findViewById(R.id.deviceToggle);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every element must be a PowerDistributer; any other SmartDevice type makes this cast
		// throw ClassCastException.
		final PowerDistributer device = (PowerDistributer) item;
		AbstractSmartDevice.DeviceStatus status = device.getStatus();
		// The app-wide failure check comes first, so it overrides whatever state the device itself
		// reports.
		if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) {
			holder.controlView.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.tempTv.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.statusTv.setText(R.string.init_fail);
		} else if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
			holder.controlView.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.GONE);
			if (device.getPowerOn()) {
				holder.switchIv.setImageResource(R.mipmap.device_open);
			} else {
				holder.switchIv.setImageResource(R.mipmap.device_closed);
			}
			// Modes 0, 1 and 2 each show their own icon with the enabled text. Any other value
			// hides the mode icon and shows the disabled text. For example, mode 2 shows
			// power_s_first, while mode 5 hides the icon.
			int mode = device.getMode();
            if (mode == 1) {// p模式
                holder.modeIv.setVisibility(View.VISIBLE);
                holder.modeIv.setImageResource(R.mipmap.power_p_first);
                holder.tempTv.setVisibility(View.VISIBLE);
                holder.tempTv.setText(R.string.power_auto_config_enable);
            } else if (mode == 0) {// 定时模式
                holder.modeIv.setVisibility(View.VISIBLE);
                holder.modeIv.setImageResource(R.mipmap.power_t_first);
                holder.tempTv.setVisibility(View.VISIBLE);
                holder.tempTv.setText(R.string.power_auto_config_enable);
            } else if (mode == 2) {
                holder.modeIv.setVisibility(View.VISIBLE);
                holder.modeIv.setImageResource(R.mipmap.power_s_first);
                holder.tempTv.setVisibility(View.VISIBLE);
                holder.tempTv.setText(R.string.power_auto_config_enable);
            } else {// 手动模式
                holder.modeIv.setVisibility(View.GONE);
                holder.tempTv.setVisibility(View.VISIBLE);
                holder.tempTv.setText(R.string.power_auto_config_disable);
            }
		} else if (status == AbstractSmartDevice.DeviceStatus.FAIL) {
			holder.controlView.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);

			holder.tempTv.setVisibility(View.GONE);

			holder.statusTv.setVisibility(View.VISIBLE);
			holder.statusTv.setText(R.string.connect_fail);
		} else if (status == AbstractSmartDevice.DeviceStatus.OFFLINE) {
			holder.controlView.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);

			holder.tempTv.setVisibility(View.GONE);

			holder.statusTv.setVisibility(View.VISIBLE);
			holder.statusTv.setText(R.string.device_offline);
		} else {
			// Any status not matched above hides the controls, temperature and status text, and
			// shows the progress spinner instead.
			holder.controlView.setVisibility(View.GONE);

			holder.tempTv.setVisibility(View.GONE);

			if (holder.progress != null) {
				holder.progress.setVisibility(View.VISIBLE);
			}
			holder.statusTv.setVisibility(View.GONE);
		}

		// A null or blank image URL falls back to the bundled power icon. Picasso loads either one
		// into the same ImageView, replacing whatever a recycled row showed.
		String pic = device.getDeviceEntity().getEquipmenturl();
		if (pic == null || TextUtils.isEmpty(pic.trim())) {
			Picasso.with(mContext).load(R.mipmap.power_item_ico).into(holder.deviceImage);
		} else {
			Picasso.with(mContext).load(pic).into(holder.deviceImage);
		}

		// The listener is set again on every bind, so a recycled row acts on its current device
		// rather than the one it showed before.
		holder.switchIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // Passes the opposite of the current power flag, then redraws so every row is
                // bound again from current device state.
                device.changeStatusOn(!device.getPowerOn());
                notifyDataSetChanged();
			}
		});

		String deviceName = item.getDeviceEntity().getEquipmentname();
		// A null or whitespace-only name falls back to the generic power_manager string.
		boolean nameNull = deviceName == null || deviceName.trim().isEmpty();

		holder.deviceNameTv
                .setText(nameNull ? mContext
                        .getString(R.string.power_manager) : deviceName);

		return convertView;
	}

	/**
	 * Returns the same list the adapter draws from, so edits to it affect the rows.
	 */
	public List<SmartDevice> getSmartDeviceList() {
		return mDevices;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class Holder {
		ImageView deviceImage;
		TextView deviceNameTv;
		TextView tempTv;
		ProgressBar progress;
		TextView statusTv;
		View controlView;
		ImageView modeIv;
		ImageView switchIv;
	}
}
