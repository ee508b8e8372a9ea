/*
 * Binds smart devices to list rows and handles their power switch. getView reuses rows through a
 * Holder and chooses among app failure, connected, connection failed, offline and in-progress
 * states. It then calls displayCommonViews for the parts drawn in every state: image, switch
 * listener, host or slave tag, inner temperature and name. displayViews is an empty hook, called
 * only for connected devices with the mode and switch icons. A switch tap changes the power flag
 * at once and commits it; if sending fails, the old value is restored a second later on the main
 * thread with an error toast.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.smarthome.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SmartDeviceListAdapter extends BaseAdapter {
	protected Context mContext;
	/**
	 * Held by reference; rows reflect changes to this list after notifyDataSetChanged.
	 */
	protected List<SmartDevice> mDevices;
	protected LayoutInflater mInflater;

	public SmartDeviceListAdapter(Context context, List<SmartDevice> mDevices) {
		this.mContext = context;
		this.mDevices = mDevices;
		mInflater = LayoutInflater.from(context);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final SmartDevice item = mDevices.get(position);
		// Child views are looked up once per inflated row and cached in the Holder tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_heat_device_linearlayout_style,
                    parent, false);
			holder = new Holder();
			holder.deviceImage = (ImageView) convertView
					.findViewById(R.id.deviceImage);
			holder.deviceNameTv = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.tempTv = (TextView) convertView.findViewById(R.id.tmp);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			holder.controlView = convertView.findViewById(R.id.control_view);
			holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.modeIv = (ImageView) convertView.findViewById(R.id.deviceMode);
			holder.switchIv = (ImageView) convertView.findViewById(R.id.deviceToggle);
			holder.tagView = (TextView) convertView.findViewById(R.id.tag);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AbstractSmartDevice.DeviceStatus status = item.getStatus();
		// The app-wide failure check wins over the device's own status.
		if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) {
			holder.controlView.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.statusTv.setText(R.string.init_fail);
		} else if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
			holder.controlView.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.GONE);

			// Only connected devices reach this hook, which draws nothing in this class.
			displayViews(item, holder.modeIv, holder.switchIv);
		} else if (status == AbstractSmartDevice.DeviceStatus.FAIL) {
			holder.controlView.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.statusTv.setText(R.string.connect_fail);
		} else if (status == AbstractSmartDevice.DeviceStatus.OFFLINE) {
			holder.controlView.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.statusTv.setText(R.string.device_offline);
		} else {
			// Any other status shows the spinner in place of the controls and status text.
			holder.controlView.setVisibility(View.GONE);
			if (holder.progress != null) {
				holder.progress.setVisibility(View.VISIBLE);
			}
			holder.statusTv.setVisibility(View.GONE);
		}


		// Runs for every status, including the failure states, so image, name, tag and temperature
		// are refreshed on each bind.
		displayCommonViews(item, holder);

		return convertView;
	}

	/**
	 * Empty here; a subclass can override it to draw the mode and switch icons for its device
	 * type.
	 */
	protected void displayViews(SmartDevice item, ImageView modeView,
                                ImageView switchView) {

	}

	protected void displayCommonViews(SmartDevice item, final Holder holder) {
		String pic = item.getDeviceEntity().getEquipmenturl();
		if (pic == null || TextUtils.isEmpty(pic.trim())) {
			Picasso.with(mContext).load(R.mipmap.default_device_ufo_1).into(holder.deviceImage);
		} else {
			Picasso.with(mContext).load(pic).into(holder.deviceImage);
		}

		final SmartDevice device = item;
		holder.switchIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击开关的按钮，对应于板子上的开关扭曲到了另一档，并且更新自己的ui
				final boolean isOn = device.getPowerOn();
				// The flag changes locally before the commit. The notifyDataSetChanged below then
				// redraws at once, without waiting for the send result.
				device.setPowerOn(!isOn);
				device.commit(new DataSendDelegate() {
					@Override
					public void notifyTcpPacketSendSucceed(Object dataField) {

					}

					@Override
					public void notifyTcpPacketFailed(
							AbstractSmartDevice.DeviceStatus errorStatus) {
						// The revert is posted to the main looper to run after 1000 ms, because it
						// redraws the adapter and shows a Toast.
						new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {

									@Override
									public void run() {
										device.setPowerOn(isOn);
										notifyDataSetChanged();
										Toast.makeText(mContext,
                                                R.string.network_error_fail,
												Toast.LENGTH_SHORT).show();
									}
								}, 1000);
					}
				});
				notifyDataSetChanged();
			}
		});

		// Dashes are removed before comparing, so "FF-FE" matches "FFFE". The slave id must be
		// non-null, or replace throws.
		String slaveid = item.getDeviceEntity().getSlaveid().replace("-", "");
		// When the channel string is "squirrel", the tag view is not touched at all. Otherwise,
		// FFFE gets the red host tag, 0000 hides the tag, and any other id gets the green slave
		// tag.
		if (!(mContext.getString(R.string.channel)).equals("squirrel")) {
			if (slaveid.equals("FFFE")) {
				holder.tagView.setText(R.string.host_device_tag);
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.round_red);
			} else if (slaveid.equals("0000")) {
				holder.tagView.setVisibility(View.GONE);
			} else {
				holder.tagView.setText(R.string.slave_device_tag);
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.round_green);
			}
		}
		String deviceName = device.getDeviceEntity().getEquipmentname();
		boolean nameNull = deviceName == null || deviceName.trim().isEmpty();

		// An inner temperature of exactly 0 hides the text. Any other value, for example 23, is
		// passed to the inner_temp string as "23".
		if (device.getInnerTpt() == 0) {
			holder.tempTv.setVisibility(View.GONE);
		} else {
			holder.tempTv.setText(mContext.getString(R.string.inner_temp,
					String.valueOf(device.getInnerTpt())));
			holder.tempTv.setVisibility(View.VISIBLE);
		}

		// Null or blank names fall back to the thermostat string.
		holder.deviceNameTv
                .setText(nameNull ? mContext
                        .getString(R.string.thermostat) : deviceName);

	}

	/**
	 * Caches a row's child views, including the host or slave tag, so they are looked up only once
	 * per inflated row.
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
		TextView tagView;
	}

}
