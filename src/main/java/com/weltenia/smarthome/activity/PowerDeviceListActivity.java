/*
 * Lists the heating devices in a power distributor's device group, counts those that carry a
 * power-control value, and lets the user reorder them by dragging. onInit resolves the distributor
 * from the "mac" and "slaveMac" extras. onFindViews fills mDataList through setTextViews and binds
 * it to a drag-sort list. The drop listener writes the new order back into the group list and then
 * calls commit on the distributor.
 */
package com.weltenia.smarthome.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.PowerAssoDeviceListAdapter;
import com.weltenia.smarthome.draglv.DragSortController;
import com.weltenia.smarthome.draglv.DragSortListView;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class PowerDeviceListActivity extends BaseActivity {

    protected ActionBar mActionBar;
    protected DragSortListView mDeviceListView;
    /**
     * Holds the listed heaters; the adapter gets this same list object, so it is refilled in place
     * and never reassigned.
     */
    protected List<SmartDevice> mDataList = new ArrayList<SmartDevice>();
    protected PowerDistributer mDevice;
    protected String mDeviceMac;
    protected String mSlaveMac;
    protected TextView mAllCntTv;
    protected TextView mAssoTv;

    protected PowerAssoDeviceListAdapter mAdapter;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_power_devicelist);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.relatived_devices);

        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac = getIntent().getStringExtra("slaveMac");
        // Both extras must be present, since replace is called on each; "AA-BB" and "01-02" give
        // the key "AABB0102".
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        mDevice = (PowerDistributer) DeviceManager.getSmartDevice(deviceKey);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mAllCntTv = (TextView) findViewById(R.id.all_device);
        mAssoTv = (TextView) findViewById(R.id.asso);
        setTextViews();
        mDeviceListView = (DragSortListView) findViewById(R.id.list);
        mAdapter = new PowerAssoDeviceListAdapter(this, mDataList);
        mDeviceListView.setAdapter(mAdapter);
        mDeviceListView.setDragEnabled(true);
        mDeviceListView.setDropListener(onDrop);
        mDeviceListView.setDragScrollProfile(ssProfile);
        DragSortController controller = new DragSortController(mDeviceListView);
        // Drags start from the row view with id item; removal stays off, so a drag only reorders.
        controller.setDragHandleId(R.id.item);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);
        controller.setSortEnabled(true);
        controller.setRemoveMode(1);
        mDeviceListView.setOnTouchListener(controller);
        mDeviceListView.setFloatViewManager(controller);
    }

    public void setTextViews() {
        mDataList.clear();
        int cntAsso = 0;
        MultiSmartDevice multiDevice = mDevice.getMultiSmartDevice();
        List<SmartDevice> devices = multiDevice.getSmartDevices();
        for (SmartDevice device : devices) {
            // Skips the distributor's own entry by slave id and keeps only HeatDevice members;
            // other types are neither listed nor counted.
            if (!device.getDeviceEntity().getSlaveid().equals(mDevice.getDeviceEntity().getSlaveid())){
                if (device instanceof HeatDevice) {
                    mDataList.add(device);
                    String controlled = device.getPowerControlled();
                    Log4j.e(device.getDeviceEntity().getEquipmentname() + device.getDeviceEntity().getSlaveid() + " , controlled = " + controlled);
                    // Counts only a value of exactly two characters other than "FF": "03" counts,
                    // while null, "" and "FF" do not.
                    if (controlled != null && !TextUtils.isEmpty(controlled) && controlled.length() == 2
                            && !controlled.equals("FF")) {
                        cntAsso += 1;
                    }
                }
            }
        }
        mAllCntTv.setText(getString(R.string.relatived_devices_count, mDataList.size()));
        mAssoTv.setText(getString(R.string.auto_control_devices_count, cntAsso));
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The heaters keep their places among the distributor's devices, in the new order.
            mDataList.add(to, mDataList.remove(from));
            List<SmartDevice> devices = mDevice.getMultiSmartDevice().getSmartDevices();
            // Fills each group slot that holds a listed heater with the next heater in the new
            // order. Example: group [D, A, B, X, C] with heaters [A, B, C]; dragging A from 0 to 2
            // gives [B, C, A], and the group becomes [D, B, C, X, A], with D and X left in place.
            for (int i = 0, j = 0; i < devices.size(); i++) {
                if (mDataList.contains(devices.get(i))) {
                    devices.set(i, mDataList.get(j++));
                }
            }
            // The rows are refreshed after the in-place reorder, and commit(null) runs only once
            // the group list holds the new order.
            mAdapter.notifyDataSetChanged();
            mDevice.commit(null);
        }
    };

    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // Beyond 0.8 the speed is the row count times 1000, so 5 rows give 5000; below that it
            // grows linearly, and w = 0.5 gives 5.
            if (w > 0.8f) {
                return mAdapter.getCount() / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

}
