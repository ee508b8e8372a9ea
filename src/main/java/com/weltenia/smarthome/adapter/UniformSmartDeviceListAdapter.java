/*
 * Renders a list of smart-home devices as rows whose layout and content depend on each device's
 * concrete class and connection state. getView inflates one of three row layouts, shows a "new"
 * marker for the stored equipment id, and picks a status branch. displayRuntimeViews then fills
 * the mode, toggle, temperature and signal views for connected devices, and displayCommonViews
 * sets the image, lock, shared marker and name for every row. Tapping the toggle calls
 * clickPowerOnOff, which changes the device's power state and refreshes the list. The adapter
 * works directly on the caller's list, so any change to it needs notifyDataSetChanged to appear.
 */
package com.weltenia.smarthome.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.AbstractSmartDevice.DeviceStatus;
import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.DispatcherDevice;
import com.weltenia.api.device.HeaderDevice;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.IBoilerDevice;
import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.NewWindDevice;
import com.weltenia.api.device.PlugDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.RocDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.SPUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UniformSmartDeviceListAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list itself, not a copy, and getSmartDeviceList returns
     * that same object. Edits made through either reference change what the adapter shows after
     * the next notifyDataSetChanged.
     */
    protected List<SmartDevice> mDevices;
    protected Context mContext;
    protected LayoutInflater mInflater;


    /**
     * Exposes the backing list so callers can add, remove or reorder devices in place before
     * refreshing the adapter.
     */
    public List<SmartDevice> getSmartDeviceList() {
        return mDevices;
    }

    public UniformSmartDeviceListAdapter(Context context, List<SmartDevice> devices) {
        mContext = context;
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
        // Uses the position as the id, so ids are not stable across reordering and only identify a
        // slot in the current list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call inflates a fresh row, so nothing from a previous
        // device carries over into the views.
        View templateView;
        final SmartDevice device = mDevices.get(position);
        //根据不同设备显示不同的模板。
        if (device instanceof BoilerDevice) {
            // Only BoilerDevice and PowerDistributer get their own layouts; every other class,
            // gateways included, uses the heat-device layout, so that layout must contain every id
            // the display methods look up.
            templateView = mInflater.inflate(R.layout.item_boiler_device_linearlayout_style, parent, false);
        } else if (device instanceof PowerDistributer) {
            templateView = mInflater.inflate(R.layout.item_power_device_linearlayout_style, parent, false);
        } else {
            templateView = mInflater.inflate(R.layout.item_heat_device_linearlayout_style, parent, false);
        }

        ImageView newLabelIv = (ImageView) templateView.findViewById(R.id.new_label);
        // The stored new-label key holds one equipment id, with "" as the default; a row shows the
        // marker only when its equipment id equals that value.
        String newLabelId = (String) SPUtils.get(mContext, mContext.getString(R.string.new_label_key), "");
        if (device.getDeviceEntity().getEquipmentid() != null && device.getDeviceEntity().getEquipmentid().equals(newLabelId)) {
            newLabelIv.setVisibility(View.VISIBLE);
            //网关没有这个信息，特殊处理
            if (device instanceof MultiSmartDevice) {
                MultiSmartDevice gatewayDevice = (MultiSmartDevice) device;
                // Ethernet and GPRS gateways hide the marker again right after it was made
                // visible, so for them a matching id has no visible effect.
                if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostEthernetType.getType()) {
                    newLabelIv.setVisibility(View.GONE);
                } else if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostGprsType.getType()) {
                    newLabelIv.setVisibility(View.GONE);
                }
            }
        }

        ProgressBar pb = (ProgressBar) templateView.findViewById(R.id.progress);
        View controlView = templateView.findViewById(R.id.control_view);
        TextView status_tv = (TextView) templateView.findViewById(R.id.status_tv);
        DeviceStatus status = device.getStatus();

        // An app-level init failure takes precedence over any device status, so every row shows
        // the init-fail text even for devices reported as connected.
        if (SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.FAIL) {
            //1 app 初始化失败
            controlView.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            status_tv.setVisibility(View.VISIBLE);
            status_tv.setText(R.string.init_fail);
        } else if (status == DeviceStatus.CONNECTTED) {
            //2 设备成功连接，显示设备的开关模式等信息
            controlView.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            status_tv.setVisibility(View.GONE);
            // Runtime values are only drawn for connected devices; in the other branches the
            // control view is hidden, so its children keep their inflated defaults.
            displayRuntimeViews(device, templateView);
        } else if (status == DeviceStatus.FAIL) {
            //3 设备连接失败，显示连接失败
            controlView.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            status_tv.setVisibility(View.VISIBLE);
            status_tv.setText(R.string.connect_fail);
        } else if (status == DeviceStatus.OFFLINE) {
            //4 设备不在线
            controlView.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            status_tv.setVisibility(View.VISIBLE);
            status_tv.setText(R.string.device_offline);
        } else {
            //catch all 显示进度条
            controlView.setVisibility(View.GONE);
            // Only this branch checks the progress bar for null; the earlier branches call it
            // directly and so need the layout to provide it.
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
            status_tv.setVisibility(View.GONE);
        }
        // Runs after displayRuntimeViews, so anything it sets on a shared view such as the tmp
        // text color replaces the value chosen by the runtime step.
        displayCommonViews(device, templateView);
        return templateView;
    }

    /**
     * Dispatches to one runtime renderer by class. The first matching branch wins, and a device
     * that matches none leaves the mode, toggle and temperature views as inflated. The signal view
     * is passed only to the gateway renderer.
     */
    protected void displayRuntimeViews(final SmartDevice device, View templateView) {
        ImageView modeView = (ImageView) templateView.findViewById(R.id.deviceMode);
        ImageView togglelView = (ImageView) templateView.findViewById(R.id.deviceToggle);
        TextView tempTv = (TextView) templateView.findViewById(R.id.tmp);
        ImageView signal = (ImageView) templateView.findViewById(R.id.signal);
        if ((device instanceof HeaderDevice) || (device instanceof HeatDevice)
                || (device instanceof PlugDevice) || (device instanceof NewWindDevice) ||
                device instanceof DispatcherDevice) {
            displayRuntimeHeat(device, modeView, togglelView, tempTv);
        } else if (device instanceof AirDevice) {
            displayRuntimeAir(device, modeView, togglelView, tempTv);
        } else if (device instanceof MultiSmartDevice) {
            displayRuntimeGateway(device, tempTv, signal);
        } else if ((device instanceof BoilerDevice) || device instanceof RocDevice) {
            displayRuntimeBoiler(device, modeView, togglelView, tempTv);
        } else if (device instanceof PowerDistributer) {
            displayRuntimePowerDist(device, modeView, togglelView, tempTv);
        }
    }

    /**
     * Hides the temperature text and shows a connection icon. Ethernet gateways get an on or off
     * icon from the connected state, GPRS gateways get an icon indexed by signal strength, and
     * other gateways hide the signal view.
     */
    protected void displayRuntimeGateway(SmartDevice device, TextView tempTv, ImageView signal) {
        tempTv.setVisibility(View.GONE);//temp is not needed
        DeviceStatus status = device.getStatus();
        boolean isOnLine = status == DeviceStatus.CONNECTTED;
        //判断网关类型
        MultiSmartDevice gatewayDevice = (MultiSmartDevice) device;
        if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostEthernetType.getType()) {
            //以太网
            signal.setVisibility(View.VISIBLE);
            signal.setImageResource(isOnLine ? R.mipmap.ethernet_level_on : R.mipmap.ethernet_level_off);
        } else if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostGprsType.getType()) {
            //gprs强度
            signal.setVisibility(View.VISIBLE);
            int level = gatewayDevice.getSignalStrenth();
            // The array index is the signal level: 0 shows the none icon, 1 shows level 1, 2 and 3
            // both show the level 2 icon, and 4 shows level 3. A level below 0 or above 4 throws
            // ArrayIndexOutOfBoundsException.
            int[] drawables = new int[]{R.mipmap.gprs_level_none, R.mipmap.gprs_level_1, R.mipmap.gprs_level_2, R.mipmap.gprs_level_2, R.mipmap.gprs_level_3};
            signal.setImageResource(drawables[level]);
        } else {
            signal.setVisibility(View.GONE);
        }
    }

    /**
     * The toggle icon follows getPowerOn. Modes 1, 0 and 2 each pick their own mode icon and show
     * the "enable" text; any other value hides the mode icon and shows the "disable" text.
     */
    protected void displayRuntimePowerDist(SmartDevice divice, ImageView modeIv, ImageView togglelIv, TextView tempTv) {
        PowerDistributer item = (PowerDistributer) divice;
        if (item.getPowerOn()) {
            togglelIv.setImageResource(R.mipmap.device_open);
        } else {
            togglelIv.setImageResource(R.mipmap.device_closed);
        }

        int mode = item.getMode();
        if (mode == 1) {
            modeIv.setVisibility(View.VISIBLE);
            modeIv.setImageResource(R.mipmap.power_p_first);
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(R.string.power_auto_config_enable);
        } else if (mode == 0) {
            modeIv.setVisibility(View.VISIBLE);
            modeIv.setImageResource(R.mipmap.power_t_first);
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(R.string.power_auto_config_enable);
        } else if (mode == 2) {
            modeIv.setVisibility(View.VISIBLE);
            modeIv.setImageResource(R.mipmap.power_s_first);
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(R.string.power_auto_config_enable);
        } else {
            modeIv.setVisibility(View.GONE);
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(R.string.power_auto_config_disable);
        }
    }

    /**
     * The cast requires both BoilerDevice and RocDevice instances reaching this method to
     * implement IBoilerDevice. Text color and toggle icon follow isStatusOnOff, but
     * displayCommonViews later sets the color again from getPowerOn.
     */
    protected void displayRuntimeBoiler(SmartDevice item, ImageView modeView, ImageView togglelIv, TextView tempTv) {
        IBoilerDevice boilerDevice = (IBoilerDevice) item;
        if (boilerDevice.isStatusOnOff()) {
            tempTv.setTextColor(mContext.getResources().getColor(R.color.common_yellow));
            togglelIv.setImageResource(R.mipmap.device_open);
        } else {
            tempTv.setTextColor(mContext.getResources().getColor(R.color.gray_de));
            togglelIv.setImageResource(R.mipmap.device_closed);
        }

        // A zero active temperature hides the text; otherwise a value of 45 is passed to the
        // string resource as "45".
        if (boilerDevice.getTempActive() == 0) {
            tempTv.setVisibility(View.GONE);
        } else {
            tempTv.setVisibility(View.VISIBLE);
            tempTv.setText(mContext.getString(R.string.active_heat_temp, String.valueOf(boilerDevice.getTempActive())));
        }

    }

    protected void displayRuntimeHeat(SmartDevice item, ImageView modeView, ImageView togglelView, TextView tempTv) {
        // Fresh-air devices are handled in full here and return early, so the heat mode icons, the
        // dispatcher toggle rule and the inner-temperature text below never apply to them.
        if (item instanceof NewWindDevice) {
            NewWindDevice device = (NewWindDevice) item;
            Boolean status = device.getPower_status();
            // A null power status counts as off, the same way clickPowerOnOff treats null when it
            // toggles.
            if (status != null && status) {//1open 0 closed
                togglelView.setImageResource(R.mipmap.device_open);
            } else {
                togglelView.setImageResource(R.mipmap.device_closed);
            }

            int pm = device.getPM_concentration();
            int co2 = device.getCO2_concentration();

            // Visibility depends only on pm: with pm at 0 the line is hidden even when co2 is
            // non-zero.
            if (pm == 0) {
                tempTv.setVisibility(View.GONE);
            } else {
                tempTv.setVisibility(View.VISIBLE);
                // Shows the raw readings scaled by 2 and 20, so pm 35 and co2 40 display as "PM2.5
                // : 70" and "CO2 : 800", separated by a tab.
                tempTv.setText("PM2.5 : " + pm * 2 + "\t" + "CO2 : " + co2 * 20);
            }
            return;
        }

        float innerTpt = item.getInnerTpt();
        //set mode
        boolean powerOn = item.getPowerOn();
        // Only HeatDevice and PlugDevice supply a mode. For any other class the string stays
        // empty, no branch below matches, and the mode view keeps its inflated image.
        String mode = "";
        if (item instanceof HeatDevice) {
            mode = ((HeatDevice) item).getMode();
        } else if (item instanceof PlugDevice) {
            mode = ((PlugDevice) item).getMode();
        }
        // Each known code has a lit and an unlit icon chosen by powerOn. Any other non-empty code
        // apart from "0" falls back to the mode 6 pair, while "0" and "" leave the image
        // unchanged.
        if (mode.equals("00")) {
            modeView.setImageResource(powerOn ? R.mipmap.warm_1_mode0 : R.mipmap.warm_0_mode0);
        } else if (mode.equals("01")) {
            modeView.setImageResource(powerOn ? R.mipmap.warm_1_mode1 : R.mipmap.warm_0_mode1);
        } else if (mode.equals("03")) {
            modeView.setImageResource(powerOn ? R.mipmap.warm_1_mode3 : R.mipmap.warm_0_mode3);
        } else if (mode.equals("04")) {
            modeView.setImageResource(powerOn ? R.mipmap.warm_1_mode4 : R.mipmap.warm_0_mode4);
        } else if (!mode.equals("0") && !mode.isEmpty()) {
            modeView.setImageResource(powerOn ? R.mipmap.warm_1_mode6 : R.mipmap.warm_0_mode6);
        }
        //屏蔽调度器的开关
        if (item instanceof DispatcherDevice) {
            // INVISIBLE keeps the toggle's space in the row so the other views do not shift. The
            // image is still set below, and the click listener is still attached in
            // displayCommonViews.
            togglelView.setVisibility(View.INVISIBLE);
        }

        //set switch and current temp
        if (powerOn) {
            togglelView.setImageResource(R.mipmap.device_open);
        } else {
            togglelView.setImageResource(R.mipmap.device_closed);
        }
        // Zero is treated as "no reading" and hides the text. Otherwise String.valueOf of the
        // float is shown, for example 21.5 becomes "21.5" and 20 becomes "20.0".
        if (innerTpt == 0) {
            tempTv.setVisibility(View.GONE);
        } else {
            tempTv.setText(mContext.getString(R.string.inner_temp, String.valueOf(innerTpt)));
            tempTv.setVisibility(View.VISIBLE);
        }

    }

    protected void displayRuntimeAir(SmartDevice item, ImageView modeView, ImageView togglelView, TextView tempTv) {
        boolean powerOn = item.getPowerOn();
        if (powerOn) {
            togglelView.setImageResource(R.mipmap.device_open);
        } else {
            togglelView.setImageResource(R.mipmap.device_closed);
        }

        // The mode must be "FF" or a decimal string. "FF" leaves the mode icon unchanged, "2"
        // selects air_1_mode2, and "7" falls back to air_1_mode0. A non-numeric string throws
        // NumberFormatException, and a negative number throws an index exception.
        String mode = ((AirDevice) item).getMode();
        int[] resIcons = {R.mipmap.air_1_mode0, R.mipmap.air_1_mode1, R.mipmap.air_1_mode2, R.mipmap.air_1_mode3};
        if (!mode.equals("FF")) {
            int index = Integer.parseInt(mode);
            if (index < resIcons.length) {
                modeView.setImageResource(resIcons[index]);
            } else {
                modeView.setImageResource(resIcons[0]);
            }
        }

        //set curent temp
        if (item.getInnerTpt() == 0) {
            tempTv.setVisibility(View.GONE);
        } else {
            tempTv.setText(mContext.getString(R.string.inner_temp, String.valueOf(item.getInnerTpt())));
            tempTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the device's power state and refreshes the list. Only the generic branch sends a
     * callback and can roll back; the boiler, power distributer and fresh-air branches refresh
     * right away without any failure handling here.
     */
    protected void clickPowerOnOff(final SmartDevice device) {
        //click listeners
        if (device instanceof BoilerDevice) {
            IBoilerDevice item = (IBoilerDevice) device;
            item.open(!item.isStatusOnOff());
            notifyDataSetChanged();
        } else if (device instanceof PowerDistributer) {
            PowerDistributer power = (PowerDistributer) device;
            power.changeStatusOn(!power.getPowerOn());
            notifyDataSetChanged();
        } else if (device instanceof NewWindDevice) {
            NewWindDevice windDevice = (NewWindDevice) device;
            Boolean power_status = windDevice.getPower_status();
            // A null status counts as off, so the first tap on a device with unknown status turns
            // it on. commit is called with a null delegate, so no result is reported back here.
            windDevice.setPower_status(power_status == null || !power_status);
            windDevice.commit(null);
            notifyDataSetChanged();
        } else {
            // isOn is captured before the change so the failure callback can restore exactly the
            // value the device had when the toggle was tapped.
            final boolean isOn = device.getPowerOn();
            device.setPowerOn(!isOn);
            device.commit(new DataSendDelegate() {
                @Override
                public void notifyTcpPacketSendSucceed(Object dataField) {
                    Log4j.e("========poweron change success========" + dataField.toString());
                }

                @Override
                public void notifyTcpPacketFailed(DeviceStatus status) {
                    //恢复控制前的状态
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            device.setPowerOn(isOn);
                            notifyDataSetChanged();
                            Toast.makeText(mContext, R.string.network_error_fail, Toast.LENGTH_SHORT).show();
                        }
                    }, 1000);
                }
            });
            // Refreshes at once with the new value, before any send result arrives, so the toggle
            // reflects the tap straight away and is reverted only if the failure callback fires.
            notifyDataSetChanged();
        }
    }

    /**
     * Applies the parts shared by every row whatever its status: image size by host or slave role,
     * lock overlay, text color, device image, toggle click handler, shared marker and name.
     */
    protected void displayCommonViews(final SmartDevice device, View templateView) {
        ImageView deviceImage = (ImageView) templateView.findViewById(R.id.deviceImage);
        ImageView lock = (ImageView) templateView.findViewById(R.id.lock);
        TextView deviceNametv = (TextView) templateView.findViewById(R.id.device_name);
        TextView tmp = (TextView) templateView.findViewById(R.id.tmp);
        View shared_view = templateView.findViewById(R.id.shared);
        ImageView toggleView = (ImageView) templateView.findViewById(R.id.deviceToggle);

        // Dashes are removed before comparing, so "FF-FE" becomes "FFFE" and is treated as a host.
        String slaveid = device.getDeviceEntity().getSlaveid().replace("-", "");

        //区分是主机还是从机显示
        int hostImgSize = mContext.getResources().getDimensionPixelSize(R.dimen.host_img_size);
        int slaveImgSize = mContext.getResources().getDimensionPixelSize(R.dimen.slave_img_size);
        boolean isHost = false;
        int actualImgSize = slaveImgSize;
        // Hosts use the host image size and the host default icon; all other slave ids use the
        // smaller slave size, and the same size also applies to the lock overlay.
        if (slaveid.equals("FFFE") || slaveid.equals("0000")) {
            isHost = true;
            actualImgSize = hostImgSize;
        }
        //1 获取设备状态，电源状态，是否锁定等状态信息
        DeviceStatus status = device.getStatus();
        boolean isOnLine = status == DeviceStatus.CONNECTTED;
        boolean isPowerOn = device.getPowerOn();
        boolean isLock = device.getLock();

        //2 根据设备类型，加载对应的设备图片和名字
        if (isLock) {
            lock.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(R.mipmap.lock_layer_ico).resize(actualImgSize, actualImgSize).into(lock);
        } else {
            lock.setVisibility(View.GONE);
        }

        // This color replaces the one chosen in displayRuntimeBoiler. For fresh-air devices it is
        // set again below from the device's own power status.
        if (isPowerOn) {
            tmp.setTextColor(mContext.getResources().getColor(R.color.common_yellow));
        } else {
            tmp.setTextColor(mContext.getResources().getColor(R.color.gray_de));
        }

        String pic = device.getDeviceEntity().getEquipmenturl();
        // A blank or whitespace-only URL falls back to a bundled icon chosen by class; any other
        // value is loaded by Picasso as a URL, resized to the same square size.
        if (pic == null || TextUtils.isEmpty(pic.trim())) {
            if (device instanceof BoilerDevice) {
                Picasso.with(mContext).load(R.mipmap.listitem_boiler_ico).resize(actualImgSize, actualImgSize).into(deviceImage);
            } else if (device instanceof PowerDistributer) {
                Picasso.with(mContext).load(R.mipmap.power_item_ico).resize(actualImgSize, actualImgSize).into(deviceImage);
            } else if (device instanceof DispatcherDevice) {
                Picasso.with(mContext).load(R.mipmap.ic_dispatcher).resize(actualImgSize, actualImgSize).into(deviceImage);
            } else if (device instanceof MultiSmartDevice) {
                MultiSmartDevice gatewayDevice = (MultiSmartDevice) device;
                // Ethernet and GPRS gateways share the network icon, and other multi-devices use
                // the generic icon. All three choose between online and offline forms by
                // connection state, not by power.
                if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostEthernetType.getType()) {
                    Picasso.with(mContext).load(isOnLine ? R.mipmap.default_device_net_1 : R.mipmap.default_device_net_offline).resize(actualImgSize, actualImgSize).into(deviceImage);
                } else if (gatewayDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostGprsType.getType()) {
                    Picasso.with(mContext).load(isOnLine ? R.mipmap.default_device_net_1 : R.mipmap.default_device_net_offline).resize(actualImgSize, actualImgSize).into(deviceImage);
                } else {
                    Picasso.with(mContext).load(isOnLine ? R.mipmap.default_device_ufo_1 : R.mipmap.default_device_ufo_offline).resize(actualImgSize, actualImgSize).into(deviceImage);
                }
            } else if (device instanceof PlugDevice) {
                Picasso.with(mContext).load(isPowerOn ? R.mipmap.plug_on : R.mipmap.plug_off).resize(actualImgSize, actualImgSize).into(deviceImage);
            } else if (device instanceof NewWindDevice) {
                // The image follows getPowerOn, while the text color follows getPower_status,
                // where null counts as off. The two can disagree if the device reports them
                // differently.
                Picasso.with(mContext).load(isPowerOn ? R.mipmap.default_device_ufo_1 : R.mipmap.default_device_ufo_offline).resize(actualImgSize, actualImgSize).into(deviceImage);
                NewWindDevice newWindDevice = (NewWindDevice) device;
                Boolean power_status = newWindDevice.getPower_status();
                if (power_status != null && power_status) {//1open 0 closed
                    tmp.setTextColor(mContext.getResources().getColor(R.color.common_yellow));
                } else {
                    tmp.setTextColor(mContext.getResources().getColor(R.color.gray_de));
                }
            } else {
                if (isHost) {
                    Picasso.with(mContext).load(isPowerOn ? R.mipmap.default_device_ufo_1 : R.mipmap.default_device_ufo_offline).resize(actualImgSize, actualImgSize).into(deviceImage);
                } else {
                    Picasso.with(mContext).load(isPowerOn ? R.mipmap.default_device_ufo_slave_1 : R.mipmap.default_device_ufo_slave_offline).resize(actualImgSize, actualImgSize).into(deviceImage);
                }
            }
        } else {
            Picasso.with(mContext).load(pic).resize(actualImgSize, actualImgSize).into(deviceImage);
        }

        // A new listener is attached on each bind and captures this row's device, so a tap always
        // toggles the device the row was last drawn for.
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clickPowerOnOff(device);
            }
        });

        //shared info etc
        if (device.getDeviceEntity().getPermissions().equals("2")) {
            shared_view.setVisibility(View.VISIBLE);
        } else {
            shared_view.setVisibility(View.GONE);
        }

        String deviceName = device.getDeviceEntity().getEquipmentname();
        // A null, empty or whitespace-only name falls back to a generic label by class. Every
        // class other than boiler and power distributer, gateways included, is labelled as a
        // thermostat.
        boolean isNull = (deviceName == null || deviceName.trim().isEmpty());
        if (!isNull) {
            deviceNametv.setText(deviceName);
        } else {
            if (device instanceof BoilerDevice) {
                deviceNametv.setText(mContext.getString(R.string.boiler));
            } else if (device instanceof PowerDistributer) {
                deviceNametv.setText(mContext.getString(R.string.power_manager));
            } else {
                deviceNametv.setText(mContext.getString(R.string.thermostat));
            }
        }

    }

}
