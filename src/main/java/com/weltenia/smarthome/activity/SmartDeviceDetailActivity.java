/*
 * Shows and controls one smart device chosen by the "mac" and "slaveMac" extras. The device is
 * looked up in DeviceManager by a key built from both values. The screen shows the set and inner
 * temperatures and a ThermalControlView. It has child-lock and power switches that commit changes
 * to the device, log them and send an analytics event. A side drawer launches the info, operating
 * record, energy and edit screens. A receiver registered in onInit and removed in onDestroy
 * listens for "smartdevice.data.change" and refreshes the views through the onTmpChanged and
 * onModeChanged hooks, which are empty here.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.LogPostUtil;
import com.weltenia.smarthome.utils.SmartDeviceAttrUtil;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ThermalControlView;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;

public class SmartDeviceDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Registered in onInit and unregistered in onDestroy; the two calls must stay paired.
     */
    private SmartDeviceDataChangeReceiver mReceiver;
    protected SmartDevice mDevice;
    protected String mDeviceMac;
    protected String mSlaveMac;
    protected DrawerLayout mDrawerLayout;
    protected View mLeftDrawer;
    protected CheckBox mChildrenLockView;
    protected CheckBox mDeviceLockView;
    protected CheckBox mApponintment;
    protected LinearLayout mLl_apponintment;
    protected TextView mDegreeTv;
    protected TextView mInnerTv;
    protected ThermalControlView controlView;
    private ImageView mSlideMenu;
    private View mModifyDevicePicItem;
    private View mBackView;
    private LinearLayout mOperating_recode;
    private LinearLayout mDevice_info_item;

    /**
     * Both ids are set in onFindViews and passed as the first two arguments of every
     * LogPostUtil.Post call from the switches.
     */
    public String mEquipmentid;
    public String mUserid;

    public LinearLayout mLinearlayout;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        // Dashes are removed from both parts before they are joined; for example, "AA-BB" and
        // "00-01" give the key "AABB0001".
        String deviceKey = mDeviceMac.replace("-", "")
                + mSlaveMac.replace("-", "");
        mDevice = DeviceManager.getSmartDevice(deviceKey);
        // Without the device the screen says so and closes; the view setup that follows, here and
        // in the subclasses, stops at once.
        if (mDevice == null) {
            toast(getString(R.string.no_device));
            finish();
        }
        // The receiver is registered even when the device is missing and finish() was called, so
        // the unregister in onDestroy always has a receiver to remove.
        mReceiver = new SmartDeviceDataChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smartdevice.data.change");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        if (mDevice == null) {
            return;
        }
        mBackView = findViewById(R.id.back_action);
        mBackView.setOnClickListener(this);
        mEquipmentid = mDevice.getDeviceEntity().getEquipmentid();
        mUserid = GlobalApplication.getInstance().getLoginUser().getUserid();
        // A null name leaves the layout's title here; onResume sets the title again with either a
        // decoded name or a default name.
        if (mDevice.getDeviceEntity().getEquipmentname() != null) {
            ((TextView) findViewById(R.id.title)).setText(mDevice
                    .getDeviceEntity().getEquipmentname());
        }
        mDegreeTv = (TextView) findViewById(R.id.degree);
        // mDegreeTv must be assigned before this call, because setTempView writes into it.
        setTempView();

        mInnerTv = (TextView) findViewById(R.id.inner);
        mInnerTv
                .setText(getString(R.string.inner_temp, "" + mDevice.getInnerTpt()));
        controlView = (ThermalControlView) findViewById(R.id.thermalControlView);
        // The control view is filled from the device once here; the receiver fills it again only
        // when a broadcast carries refresh=true.
        controlView.initData(mDevice);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLeftDrawer = findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
        mSlideMenu = (ImageView) findViewById(R.id.slide_action);
        mSlideMenu.setOnClickListener(this);

        mModifyDevicePicItem = findViewById(R.id.modify_device_item);
        mModifyDevicePicItem.setOnClickListener(this);
        mChildrenLockView = (CheckBox) findViewById(R.id.child_lock);
        mDeviceLockView = (CheckBox) findViewById(R.id.device_on);

        mApponintment = (CheckBox) findViewById(R.id.apponintment);
        mLl_apponintment = (LinearLayout) findViewById(R.id.ll_apponintment);

        mOperating_recode = (LinearLayout) findViewById(R.id.operating_recode);
        mOperating_recode.setOnClickListener(this);

        mDevice_info_item = (LinearLayout) findViewById(R.id.device_info_item);
        mDevice_info_item.setOnClickListener(this);

        mLinearlayout = (LinearLayout) findViewById(R.id.linearlayout_text);

        // The initial states are set before the listeners are attached, so loading the screen
        // commits nothing and logs nothing.
        mChildrenLockView.setChecked(mDevice.getLock());
        mDeviceLockView.setChecked(mDevice.getPowerOn());
        mChildrenLockView
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The box's new state is committed right away. If the send fails, the box
                        // and the device are set back, with this listener off meanwhile, so nothing
                        // is committed or logged again.
                        final CompoundButton.OnCheckedChangeListener listener = this;
                        final boolean lock = mChildrenLockView.isChecked();
                        mDevice.setLock(lock);
                        mDevice.commit(new DataSendDelegate() {

                            @Override
                            public void notifyTcpPacketSendSucceed(Object dataField) {
                                notifySmartDeviceDataChanged();
                            }

                            @Override
                            public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus error) {
                                mDevice.setLock(!lock);
                                mChildrenLockView.setOnCheckedChangeListener(null);
                                mChildrenLockView.setChecked(!lock);
                                mChildrenLockView.setOnCheckedChangeListener(listener);
                            }
                        });
                        // Child-lock records use action "4", with "0" when locking and "1" when
                        // unlocking. The power switch below uses action "1" with the opposite
                        // pairing: "1" for on, "0" for off.
                        if (lock) {
                            LogPostUtil.Post(mUserid, mEquipmentid, "4", "0");
                        } else {
                            LogPostUtil.Post(mUserid, mEquipmentid, "4", "1");
                        }
                        // The analytics event carries the new lock state as "true" or "false" and
                        // the device's product type.
                        HashMap<String, String> maps = new HashMap<String, String>();
                        maps.put("lock", lock + "");
                        maps.put("device", mDevice.getDeviceEntity()
                                .getPrdtype());
                        UmengUtil.Event(SmartDeviceDetailActivity.this,
                                UmengUtil.UmengEventId.EventLockChild, maps);
                    }
                });
        mDeviceLockView
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // As for the child lock: a failed send sets the box and the device back
                        // with this listener off.
                        final CompoundButton.OnCheckedChangeListener listener = this;
                        final boolean on = mDeviceLockView.isChecked();
                        mDevice.setPowerOn(on);
                        mDevice.commit(new DataSendDelegate() {
                            @Override
                            public void notifyTcpPacketSendSucceed(Object dataField) {
                                notifySmartDeviceDataChanged();
                            }

                            @Override
                            public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus error) {
                                mDevice.setPowerOn(!on);
                                mDeviceLockView.setOnCheckedChangeListener(null);
                                mDeviceLockView.setChecked(!on);
                                mDeviceLockView.setOnCheckedChangeListener(listener);
                            }
                        });
                        // Power records use action "1", with value "1" for on and "0" for off.
                        // They are posted right after commit is called, before its result is
                        // known.
                        if (on) {
                            LogPostUtil.Post(mUserid, mEquipmentid, "1", "1");
                        } else {
                            LogPostUtil.Post(mUserid, mEquipmentid, "1", "0");
                        }
                        // Same analytics shape as the child lock, under the "on" key and the
                        // EventLock id.
                        HashMap<String, String> maps = new HashMap<String, String>();
                        maps.put("on", on + "");
                        maps.put("device", mDevice.getDeviceEntity()
                                .getPrdtype());
                        UmengUtil.Event(SmartDeviceDetailActivity.this,
                                UmengUtil.UmengEventId.EventLock, maps);
                    }
                });
    }

    /**
     * Hook for subclasses. The receiver calls it with the device's current set temperature when a
     * broadcast has changeTpt=true.
     */
    protected void onTmpChanged(float tmp) {

    }

    protected void setTempView() {
        DecimalFormat format = new DecimalFormat("#.#");
        // Math.round turns the float into a whole number first, so the "#.#" pattern never shows a
        // decimal; 21.5 becomes "22" and 21.4 becomes "21".
        mDegreeTv.setText(format.format(Math.round(mDevice.getTptSetting())));
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is refreshed on every resume, so a name changed on another screen can appear
        // when this one comes back.
        String name = mDevice.getDeviceEntity().getEquipmentname();
        boolean isNull = name == null || name.trim().isEmpty();
        ((TextView) findViewById(R.id.title)).setText(isNull ? getDefaultDeviceName(mDevice) : URLDecoder.decode(name));
    }

    /**
     * Subclasses can override this to give their own default name.
     */
    protected String getDefaultDeviceName(SmartDevice device) {
        return SmartDeviceAttrUtil.getSmartDeviceDefName(this, device);
    }

    /**
     * The action "smartdevice.status.change" differs from the "smartdevice.data.change" action
     * this screen's receiver listens for, so sending it does not trigger that receiver.
     */
    protected void notifySmartDeviceDataChanged() {
        Intent intent = new Intent("smartdevice.status.change");
        intent.putExtra("type", mDevice.getDeviceEntity().getPrdtype());
        intent.putExtra("mac", mDevice.getDeviceEntity().getMac());
        sendBroadcast(intent);
    }

    /**
     * Hook for subclasses. The receiver calls it for every broadcast that does not have
     * changeTpt=true.
     */
    protected void onModeChanged(SmartDevice device) {

    }

    @Override
    public void onClick(View v) {
        // This shared bundle is used only by the energy and edit cases; the info and record cases
        // build their own.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.back_action:
                finish();
                break;
            case R.id.slide_action:
                mDrawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.device_info_item:
                Bundle infoBundle = new Bundle();
                infoBundle.putParcelable("deviceInfo", mDevice.getDeviceEntity());
                launch(this, DeviceInfoActivity.class, infoBundle);
                break;
            case R.id.operating_recode:
                Intent intent = new Intent(this, OperatingRecodeAcitivty.class);
                int deviceMode;
                // HeatDevice instances are sent with mode 1 and all other devices with mode 0,
                // together with the equipment id.
                if (mDevice instanceof HeatDevice) {
                    deviceMode = 1;// 恒温
                } else {
                    deviceMode = 0;// 正常
                }
                Bundle recordBundle = new Bundle();
                recordBundle.putString("equipmentid", mDevice.getDeviceEntity().getEquipmentid());
                recordBundle.putInt("deviceMode", deviceMode);
                intent.putExtras(recordBundle);
                startActivity(intent);
                break;
            case R.id.active_power_item:
                // Current, voltage and power go to the energy screen as ints under these keys, and
                // then the drawer is closed.
                bundle.putInt("dianliu", mDevice.getCurrentStrength());
                bundle.putInt("dianya", mDevice.getVoltage());
                bundle.putInt("power", mDevice.getPower());
                launch(this, EnergyActivity.class, bundle);
                mDrawerLayout.closeDrawer(Gravity.END);
                break;
            case R.id.modify_device_item:
                // The edit screen gets the same mac and slave id this screen uses to build its
                // device key, plus the equipment id.
                bundle.putString("mac", mDevice.getDeviceEntity().getMac());
                bundle.putString("slaveMac", mDevice.getDeviceEntity()
                        .getSlaveid());
                bundle.putString("equipmentid", mDevice.getDeviceEntity()
                        .getEquipmentid());
                launch(this, ChangeDeviceInfoActivity.class, bundle);
                mDrawerLayout.closeDrawer(Gravity.END);
                break;
            case R.id.delete_item:
                // This item only closes the drawer.
                mDrawerLayout.closeDrawer(Gravity.END);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the refresh steps in a fixed order. For example, refresh=true with changeTpt=false
     * calls controlView.initData, then onModeChanged, then setTempView. A broadcast without extras
     * skips initData, calls onModeChanged and still rewrites the temperature.
     */
    class SmartDeviceDataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log4j.i("msg=" + 1);
            boolean refresh = intent.getBooleanExtra("refresh", false);
            boolean changeTpt = intent.getBooleanExtra("changeTpt", false);
            if (refresh) {
                controlView.initData(mDevice);
            }
            if (changeTpt) {
                onTmpChanged(mDevice.getTptSetting());
            } else {
                onModeChanged(mDevice);
            }
            setTempView();
        }
    }
}
