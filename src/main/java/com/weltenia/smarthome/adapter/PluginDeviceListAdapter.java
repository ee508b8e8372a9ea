/*
 * Draws each SmartDevice in the list as a row for an air-plug device, treating every entry as a
 * PluginDevice. getView chooses what the row shows from the device status: connected rows show
 * controls fed by live info from the global AirplugKit, failed and offline rows show a status
 * text, and any other status shows a progress bar. For the EH device type, a TV and set-top box
 * section shows match state and opens a controller or matching screen. The power switch first
 * calls showCloudMatch and toggles power only when that returns false. Rows write temperature and
 * power state back into the PluginDevice, which the fallback temperature and device image then
 * read.
 */
package com.weltenia.smarthome.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.wukit.clibinterface.ClibAirPlugInfo;
import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibRcInfo;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.CloudMatchActivity;
import com.weltenia.smarthome.activity.StbControllerActivity;
import com.weltenia.smarthome.activity.StbMatchActivity;
import com.weltenia.smarthome.activity.TvControllerActivity;
import com.weltenia.smarthome.activity.TvMatchActivity;
import com.weltenia.smarthome.utils.DevTypeUtil;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.List;

public class PluginDeviceListAdapter extends BaseAdapter {
    private Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Every entry must be a PluginDevice, because getView casts each one without checking.
     */
    private List<SmartDevice> mDevices;

    public PluginDeviceListAdapter(Context context, List<SmartDevice> list) {
        mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // The caller's list is kept as given; getSmartDeviceList returns the same object.
        mDevices = list;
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
        // Row ids are positions, not device handles.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PluginDevice item = (PluginDevice) mDevices.get(position);
        final Holder holder;
        // A recycled row keeps the visibility, images and listeners of the device it showed
        // before, so the branches below set each view they rely on.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_heat_device_linearlayout_style,parent, false);
            holder = new Holder();
            holder.deviceImage = (ImageView) convertView.findViewById(R.id.deviceImage);
            holder.lockView = (ImageView) convertView.findViewById(R.id.lock);
            holder.deviceNameTv = (TextView) convertView.findViewById(R.id.device_name);
            holder.tempTv = (TextView) convertView.findViewById(R.id.tmp);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.controlView = convertView.findViewById(R.id.control_view);
            holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.modeIv = (ImageView) convertView.findViewById(R.id.deviceMode);
            holder.switchIv = (ImageView) convertView.findViewById(R.id.deviceToggle);
            holder.tvLayout = convertView.findViewById(R.id.tv_stb_item);
            holder.tvItem = convertView.findViewById(R.id.tv_item);
            holder.stbItem = convertView.findViewById(R.id.stb_item);
            holder.tvTextView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.stbTextView = (TextView) convertView.findViewById(R.id.stb_status);
            holder.sharedView=convertView.findViewById(R.id.shared);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        AbstractSmartDevice.DeviceStatus status = item.getStatus();
        final AirplugKit kit = GlobalApplication.getKit();
        // info is null until the kit has data for this handle; the connected branch then falls
        // back to cached values.
        final ClibAirPlugInfo info = kit.acGetInfo(item.handle);
        final DevTypeUtil.DevType type = DevTypeUtil.getInstance().getDevType(item.handle);

        // getPermissions() must be non-null here; only the value "2" shows the shared marker.
        if (item.getDeviceEntity().getPermissions().equals("2")) {
            holder.sharedView.setVisibility(View.VISIBLE);
        } else {
            holder.sharedView.setVisibility(View.GONE);
        }
        holder.lockView.setVisibility(View.GONE);

        // Connected rows hide the progress bar and status text and show the controls.
        if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
            holder.controlView.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.GONE);
            if (info != null) {
                // These values are written into the device so a later redraw without live info,
                // and the device image below, can still use them.
                item.setInnerTpt(info.room_temp);
                item.setPowerOn(info.air_work_stat.onoff);
                if (type == DevTypeUtil.DevType.DEV_WUKONG_EH) {
                    // For this type the global kit must be an EhAirplugKit, or the cast fails.
                    EhAirplugKit ehKit = (EhAirplugKit) kit;
                    final ClibEhAirplugInfo ehInfo = ehKit.ehacGetInfo(item.handle);
                    // Without EH info yet the row shows the temperature alone.
                    holder.tempTv.setText(ehInfo == null ? mContext.getString(R.string.inner_temp, String.valueOf(info.room_temp))
                            : mContext.getString(R.string.inner_temp_wet, String.valueOf(info.room_temp), String.valueOf(ehInfo.temp_humidity)));
                    // The section is shown even when ehInfo is null; showTvStbViews then changes
                    // nothing and the two click handlers do nothing.
                    holder.tvLayout.setVisibility(View.VISIBLE);
                    showTvStbViews(ehInfo, holder);

                    // The handlers capture the ehInfo read in this call and are replaced on every
                    // bind; they are set only for EH rows, and other rows hide the section
                    // instead.
                    holder.stbItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            clickStbItem(ehInfo, item);
                        }
                    });
                    holder.tvItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            clickTvItem(ehInfo, item);

                        }
                    });

                } else {
                    holder.tempTv.setText(mContext.getString(R.string.inner_temp, String.valueOf(info.room_temp)));
                    holder.tvLayout.setVisibility(View.GONE);
                }
                if (info.air_work_stat.onoff) {
                    holder.switchIv.setImageResource(R.mipmap.device_open);
                } else {
                    holder.switchIv.setImageResource(R.mipmap.device_closed);
                }
                // Modes 0 to 4 each pick an icon; any other value leaves whatever icon the
                // recycled row last had.
                switch (info.air_work_stat.mode) {
                    case 0:
                        holder.modeIv.setImageResource(R.mipmap.detail_airmode_h3);
                        break;
                    case 1:
                        holder.modeIv.setImageResource(R.mipmap.detail_airmode_h1);
                        break;
                    case 2:
                        holder.modeIv.setImageResource(R.mipmap.detail_gwairmode_h2);
                        break;
                    case 3:
                        holder.modeIv.setImageResource(R.mipmap.detail_airmode_h0);
                        break;
                    case 4:
                        holder.modeIv.setImageResource(R.mipmap.detail_airmode_h2);
                        break;
                }
            } else {
                // Without live info, the cached temperature is shown, the switch is drawn as off
                // and no TV and set-top box section is shown.
                holder.tempTv.setText(mContext.getString(R.string.inner_temp, String.valueOf(item.getInnerTpt())));
                holder.switchIv.setImageResource(R.mipmap.device_closed);
                holder.tvLayout.setVisibility(View.GONE);
            }
        } else if (status == AbstractSmartDevice.DeviceStatus.FAIL) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(R.string.connect_fail);
            holder.tvLayout.setVisibility(View.GONE);
        } else if (status == AbstractSmartDevice.DeviceStatus.OFFLINE) {
            holder.controlView.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(R.string.device_offline);
            holder.tvLayout.setVisibility(View.GONE);
        } else {
            holder.controlView.setVisibility(View.GONE);
            if (holder.progress != null) {
                holder.progress.setVisibility(View.VISIBLE);
            }
            holder.statusTv.setVisibility(View.GONE);
            holder.tvLayout.setVisibility(View.GONE);
        }
        // Both the default image and a loaded picture are resized to a square of this many pixels.
        int imgSize = mContext.getResources().getDimensionPixelSize(R.dimen.host_img_size);
        String pic = item.getDeviceEntity().getEquipmenturl();
        // Read after the connected branch, so it reflects live info when there was any and the
        // stored value otherwise.
        boolean powerOn = item.getPowerOn();
        // With no picture URL, the image shows whether the device is on: true picks the powered
        // image, false the offline one.
        if (pic == null || TextUtils.isEmpty(pic.trim())) {
            Picasso.with(mContext).load(powerOn ? R.mipmap.default_gwdevice_0 : R.mipmap.default_gwdevice_offline).resize(imgSize, imgSize).into(holder.deviceImage);
        } else {
            Picasso.with(mContext).load(pic).resize(imgSize, imgSize).into(holder.deviceImage);
        }
        // showCloudMatch returns false only when the device is matched; the toggle then negates
        // the onoff captured at bind time, so true sends false, and redraws the list.
        holder.switchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean showed = showCloudMatch(item);
                if (!showed && info != null) {
                    boolean onoff = info.air_work_stat.onoff;
                    kit.acSetPower(item.handle, !onoff);
                    notifyDataSetChanged();
                }

            }
        });

        // getEquipmentname() must be non-null; a non-blank name is URL-decoded, for example
        // "Living%20Room" becomes "Living Room" and "+" becomes a space.
        String deviceNameValue = item.getDeviceEntity().getEquipmentname().trim();
        String deviceName = TextUtils.isEmpty(deviceNameValue) ? mContext.getString(R.string.unname_device) : URLDecoder.decode(deviceNameValue);
        holder.deviceNameTv.setText(deviceName);
        return convertView;
    }

    /**
     * A device counts as matched if it is flagged as matched or if its last match has a positive
     * code count; a flag of false with a code count of 0 or no last match gives false.
     */
    boolean isMatched(ClibAirPlugInfo info) {
        return (info.is_match_code || ((info.last_match_info != null) && info.last_match_info.code_num > 0));
    }

    /**
     * Opens the TV controller when TV remote info and its fk are both present, or the TV matching
     * screen otherwise, passing the device handle under "handle"; with null ehInfo nothing
     * happens, and priv_rc must be non-null.
     */
    protected void clickTvItem(ClibEhAirplugInfo ehwkInfo, PluginDevice item) {
        if (ehwkInfo != null) {
            boolean matched = false;
            ClibRcInfo rcInfo = ehwkInfo.priv_rc.tv_info;
            if (rcInfo != null) {
                if (rcInfo.fk != null) {
                    matched = true;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("handle", item.handle);
            if (matched) {
                BaseActivity.launch(mContext, TvControllerActivity.class, bundle);
            } else {
                BaseActivity.launch(mContext, TvMatchActivity.class, bundle);
            }
        }
    }

    /**
     * Works like clickTvItem but reads the set-top box info and opens the set-top box controller
     * or matching screen.
     */
    protected void clickStbItem(ClibEhAirplugInfo ehwkInfo, PluginDevice item) {
        if (ehwkInfo != null) {
            boolean matched = false;
            ClibRcInfo rcInfo = ehwkInfo.priv_rc.stb_info;
            if (rcInfo != null) {
                if (rcInfo.fk != null) {
                    matched = true;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("handle", item.handle);
            if (matched) {
                BaseActivity.launch(mContext, StbControllerActivity.class, bundle);
            } else {
                BaseActivity.launch(mContext, StbMatchActivity.class, bundle);
            }
        }
    }

    /**
     * Labels the set-top box and the TV separately: matched in green when their remote info and
     * its fk are present, unmatched in gray otherwise; with null ehInfo both labels keep their
     * previous text.
     */
    protected void showTvStbViews(ClibEhAirplugInfo ehwkInfo, Holder holder) {
        if (ehwkInfo != null) {
            ClibRcInfo rcInfo = ehwkInfo.priv_rc.stb_info;
            if (rcInfo != null) {
                if (rcInfo.fk != null) {
                    holder.stbTextView.setText(R.string.matched);
                    holder.stbTextView.setTextColor(mContext.getResources().getColor(R.color.green));
                } else {
                    holder.stbTextView.setText(R.string.un_matched);
                    holder.stbTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
                }
            } else {
                holder.stbTextView.setText(R.string.un_matched);
                holder.stbTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
            rcInfo = ehwkInfo.priv_rc.tv_info;
            if (rcInfo != null) {
                if (rcInfo.fk != null) {
                    holder.tvTextView.setText(R.string.matched);
                    holder.tvTextView.setTextColor(mContext.getResources().getColor(R.color.green));
                } else {
                    holder.tvTextView.setText(R.string.un_matched);
                    holder.tvTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
                }
            } else {
                holder.tvTextView.setText(R.string.un_matched);
                holder.tvTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
        }
    }

    // Returns false only when the device info is available and already matched.
    protected boolean showCloudMatch(final PluginDevice item) {
        // Starts as true so that missing info, not only an unmatched device, keeps the switch from
        // toggling power; in that case no dialog appears.
        boolean showCloudMatch = true;
        AirplugKit kit = GlobalApplication.getKit();
        // Info is fetched again here instead of reusing the value captured when the row was bound.
        ClibAirPlugInfo info = kit.acGetInfo(item.handle);
        if (info != null) {
            boolean matched = isMatched(info);
            if (!matched) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.cloud_match_now_or_not);
                builder.setTitle(R.string.prompt);
                // With cancel off, the dialog closes only through its two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        mContext.getString(R.string.cloud_match_now),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The matching screen receives the device handle under the same
                                // "handle" key as the controller screens.
                                Bundle bundle = new Bundle();
                                bundle.putInt("handle", item.handle);
                                Intent intent = new Intent();
                                intent.setClass(mContext, CloudMatchActivity.class);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        }
                );

                builder.setNegativeButton(
                        mContext.getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                showCloudMatch = false;
            }
        }
        return showCloudMatch;
    }

    /**
     * The returned list is the adapter's own; changes to it appear after notifyDataSetChanged.
     */
    public List<SmartDevice> getSmartDeviceList() {
        return mDevices;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    class Holder {
        TextView tvTextView;
        TextView stbTextView;
        TextView deviceNameTv;
        TextView tempTv;
        ProgressBar progress;
        TextView statusTv;
        ImageView switchIv;
        ImageView modeIv;
        ImageView deviceImage;
        View controlView;
        ImageView lockView;
        View tvItem;
        View stbItem;
        View tvLayout;
        View sharedView;
    }


}
