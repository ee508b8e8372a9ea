/*
 * Renders a mixed list of smart devices as rows, reusing inflated rows through a Holder stored as
 * the view tag. A row shows one of four states in the same order as the boiler list: app init
 * failure, connected, failed, offline, and otherwise a progress bar. Connected HeatDevice and
 * AirDevice rows also get a power icon and a mode icon, while other connected types show the
 * controls without setting those icons. Each row also gets a tag badge from its slave id and a
 * room-temperature line. Tapping the switch sends the inverse of getPowerOn through changeStatusOn
 * and redraws the list.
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
import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommonDeviceListAdapter extends BaseAdapter {
	private Context mContext;
	private List<SmartDevice> mDevices;	
	protected LayoutInflater mInflater;

	public CommonDeviceListAdapter(Context context, List<SmartDevice> devices) {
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
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	class Holder {
		ImageView deviceImage;
		TextView deviceNameTv;
		View controlView;
		ImageView modeIv;
		ImageView switchIv;
		TextView statusTv;
		TextView tempTv;
		ProgressBar progress;
		TextView tagView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SmartDevice item =  mDevices.get(position);
		Holder holder = null;
		// A new row is inflated only when the list has no recycled view to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_heat_device_linearlayout_style, parent, false);
			holder = new Holder();
			holder.deviceImage = (ImageView) convertView.findViewById(R.id.deviceImage);
			holder.deviceNameTv = (TextView) convertView.findViewById(R.id.device_name);
			holder.tempTv = (TextView) convertView.findViewById(R.id.tmp);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.controlView = convertView.findViewById(R.id.control_view);
			holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.modeIv = (ImageView) convertView.findViewById(R.id.deviceMode);
			holder.switchIv = (ImageView) convertView.findViewById(R.id.deviceToggle);
			holder.tagView = (TextView) convertView.findViewById(R.id.tag);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		AbstractSmartDevice.DeviceStatus status = item.getStatus();
		// The application's failure status is checked first and overrides every device state.
		if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) {
			holder.controlView.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.statusTv.setText("初始化失败");
		} else if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
			holder.controlView.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
			holder.statusTv.setVisibility(View.GONE);
			/**
			 * 处理不同设备类型的设备图标
			 */
			if(item instanceof HeatDevice){
				boolean powerStatus = item.getPowerOn();
				if(powerStatus){
					holder.switchIv.setImageResource(R.drawable.device_open);
				}else{
					holder.switchIv.setImageResource(R.drawable.device_closed);
				}
				String mode = ((HeatDevice) item).getMode();
				// Only the codes "00", "01", "03" and "04" set a mode image. Any other code leaves
				// the icon left over from the row's previous bind.
				if(mode.equals("00")){
					holder.modeIv.setImageResource(R.drawable.warm_1_mode0);
				}else if(mode.equals("01")){
					holder.modeIv.setImageResource(R.drawable.warm_1_mode1);
				}else if(mode.equals("03")){
					holder.modeIv.setImageResource(R.drawable.warm_1_mode3);
				}else if(mode.equals("04")){
					holder.modeIv.setImageResource(R.drawable.warm_1_mode4);
				}
			}else if(item instanceof AirDevice){
				/**
				 * 新风
				 */
				boolean powerStatus = item.getPowerOn();
				if(powerStatus){
					holder.switchIv.setImageResource(R.drawable.device_open);
				}else{
					holder.switchIv.setImageResource(R.drawable.device_closed);
				}
				String mode = ((AirDevice) item).getMode();
				int[] resIds = new int[]{R.drawable.air_1_mode0,R.drawable.air_1_mode1,R.drawable.air_1_mode2,R.drawable.air_1_mode3};
				// For a mode other than "FF", the code is parsed as a decimal index into resIds.
				// For example, "02" selects air_1_mode2, while "07" is past the four entries and
				// falls back to resIds[0]. With "FF" the icon is left unchanged.
				if(!mode.equals("FF")){
					int index = Integer.parseInt(mode);
					if(index<resIds.length){
						holder.modeIv.setImageResource(resIds[index]);
					}else{
						holder.modeIv.setImageResource(resIds[0]);						
					}
				}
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
		/**
		 * 设备图标
		 */
		String pic = item.getDeviceEntity().getEquipmenturl();
		// A null, empty or whitespace-only url shows the default device picture.
		if(pic == null || TextUtils.isEmpty(pic.trim())){
			Picasso.with(mContext).load(R.drawable.default_device_ufo_1).into(holder.deviceImage);
		}else{
			Picasso.with(mContext).load(pic).into(holder.deviceImage);
		}
		/**
		 * 处理控制按钮
		 */
		holder.switchIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean on = !item.getPowerOn();
				item.changeStatusOn(on);
				notifyDataSetChanged();
			}
		});
		/**
		 * 处理tag
		 */
		String slaveid = item.getDeviceEntity().getSlaveid().replace("-", "");
		if(slaveid.equals("FFFE")){
			holder.tagView.setText("主");
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setBackgroundResource(R.drawable.round_red);
		}else if(slaveid.equals("0000")){
			holder.tagView.setVisibility(View.GONE);
		}else{
			holder.tagView.setText("副");
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setBackgroundResource(R.drawable.round_green);
		}
		String name = item.getDeviceEntity().getName();
		boolean nameNull = ((name == null) || name.trim().isEmpty());
		float innerTpt = item.getInnerTpt();
		/**
		 * 室温
		 */
		if(innerTpt==0f){
			holder.tempTv.setVisibility(View.GONE);
		}else{
			holder.tempTv.setText("室温:"+innerTpt+"℃");
			holder.tempTv.setVisibility(View.VISIBLE);
		}
		// A null or blank name falls back to the default thermostat label.
		holder.deviceNameTv.setText(nameNull ? "温控器" : name);
		return convertView;
	}

	/**
	 * Returns the adapter's own list instance, not a copy.
	 */
	public List<SmartDevice> getSmartDeviceList() {
		return mDevices;
	}

}
