/*
 * Draws the logged-in user's devices from GlobalDeviceListHandler's list and keeps them current
 * through one receiver. A new device starts a reload from the cloud; the reload's changed-list
 * broadcast rebuilds the lists; status or data changes only redraw the rows. showDeviceLists
 * filters by the group saved in the settings and builds one DeviceListView per MAC. Tapping a row
 * opens the screen for the device's type, and a long press moves the device to another group. The
 * drawer menu launches the app's other screens.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.AirKingDevice;
import com.weltenia.api.device.AirMediaDevice;
import com.weltenia.api.device.AirOsdDevice;
import com.weltenia.api.device.AirOsdTzDevice;
import com.weltenia.api.device.AirPureDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.DispatcherDevice;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.HotWaterDevice;
import com.weltenia.api.device.LolutDemoDevice;
import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.NewWindDevice;
import com.weltenia.api.device.PlugDevice;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.RocDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.device.WaterPureDevice;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.GlobalDeviceListHandler;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.SmartDeviceList;
import com.weltenia.smarthome.SmartDeviceListFactory;
import com.weltenia.smarthome.activity.beijing.AirPureActivity;
import com.weltenia.smarthome.activity.beijing.HotWaterActivity;
import com.weltenia.smarthome.activity.beijing.LolutDemoActivity;
import com.weltenia.smarthome.activity.beijing.WaterPureActivity;
import com.weltenia.smarthome.config.Api;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.family.FamilyActivity;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.DeviceListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The main screen: the user's devices, and a slide menu with the app's top-level screens.
 * With nobody logged in it opens the login screen instead.
 */
public class SlideMenuActivity extends BaseActivity implements View.OnClickListener {

	/** The running main screen; logging out finishes it through this. */
	public static SlideMenuActivity instance;

	/**
	 * Holds the slide menu; the back button opens it and each menu choice closes it.
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * Shown only while the "developer" setting is on.
	 */
	private View mDebuggerItem;
	private LinearLayout mDeviceLists;
	/**
	 * Shows the chosen group's name; tapping it picks another group.
	 */
	private TextView mGroupView;
	/** The lists shown, one per device MAC (a host with its slaves, or one device). */
	private final List<SmartDeviceList> mLists = new ArrayList<SmartDeviceList>();

	/** Rebuilds the lists when the device list changes; redraws the rows when a device's state does. */
	private final BroadcastReceiver mDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.BROADCAST_NEW_DEVICE_ADDED.equals(action)) {
				// The reload ends in a BROADCAST_SMARTDEVICE_CHANGED, which this receiver turns
				// into showDeviceLists.
				GlobalDeviceListHandler.update(SlideMenuActivity.this);
			} else if (Constants.BROADCAST_SMARTDEVICE_CHANGED.equals(action)) {
				showDeviceLists();
			} else {
				// Status changes, data changes and network.disconnect change a device's state, not
				// the list, so only the adapters on screen redraw.
				for (SmartDeviceList list : mLists) {
					list.deviceAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onInit() {
		super.onInit();
		// Set before the login check, so even a screen that finishes at once stays the instance
		// until onDestroy clears it.
		instance = this;
		setContentView(R.layout.activity_slide_menu);
		if (GlobalApplication.getInstance().getLoginUser() == null) {
			// With nobody logged in, this screen hands over to LoginActivity and closes.
			launch(this, LoginActivity.class, null);
			finish();
		}
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.app_name);
		actionBar.getBackView().setOnClickListener(this);
		actionBar.setBackWord(R.string.menu);
		actionBar.getSumbitView().setText(R.string.add_device);
		actionBar.getSumbitView().setOnClickListener(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDebuggerItem = findViewById(R.id.menu_debugger);
		mDeviceLists = (LinearLayout) findViewById(R.id.device_lists);
		mGroupView = (TextView) findViewById(R.id.group);
		mGroupView.setOnClickListener(this);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		int[] items = {R.id.menu_user, R.id.menu_message, R.id.menu_family, R.id.menu_my_devices,
				R.id.menu_shared_devices, R.id.menu_qrcode, R.id.menu_feedback, R.id.menu_setting, R.id.menu_debugger,
				R.id.menu_energy_report};
		for (int id : items) {
			findViewById(id).setOnClickListener(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.BROADCAST_NEW_DEVICE_ADDED);
		filter.addAction(Constants.BROADCAST_SMARTDEVICE_CHANGED);
		filter.addAction("smartdevice.status.change");
		filter.addAction("smartdevice.data.change");
		filter.addAction("network.disconnect");
		// Registered before update starts, so the changed-list broadcast from its answer is
		// caught.
		registerReceiver(mDeviceReceiver, filter);
		if (GlobalApplication.getInstance().getLoginUser() != null) {
			// The devices already held are shown at once, and then the list is fetched again from
			// the cloud.
			showDeviceLists();
			GlobalDeviceListHandler.update(this);
		}
	}

	/**
	 * Shows the user's devices of the group chosen in SelectGroupActivity (tagid 0: all), one
	 * list per device MAC as SmartDeviceListFactory builds it.
	 */
	private void showDeviceLists() {
		// tagid 0 and the default name stand for all devices when no group has been picked.
		int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
		mGroupView.setText(GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all)));
		// LinkedHashMap keeps the MACs in the order their first device appears. Devices A (mac1),
		// B (mac2) and C (mac1) give mac1 with A and C, then mac2 with B.
		Map<String, SmartDeviceList> byMac = new LinkedHashMap<String, SmartDeviceList>();
		for (SmartDevice device : GlobalDeviceListHandler.getSmartDevices()) {
			if (tagid != 0 && device.getDeviceEntity().getTagid() != tagid) {
				continue;
			}
			String mac = device.getDeviceEntity().getMac();
			SmartDeviceList list = byMac.get(mac);
			if (list == null) {
				// The list's kind is chosen from the first device seen with that MAC.
				list = SmartDeviceListFactory.instanceSmartDeviceList(this, device);
				byMac.put(mac, list);
			}
			list.deviceLists.add(device);
		}
		// The views and mLists are cleared and refilled together, so the receiver only touches
		// adapters that are on screen.
		mDeviceLists.removeAllViews();
		mLists.clear();
		for (final SmartDeviceList list : byMac.values()) {
			// Virtual devices are filtered out here, and a list left empty gets no view.
			SmartDeviceListFactory.filterVirtualDevice(list);
			if (list.deviceLists.isEmpty()) {
				continue;
			}
			DeviceListView view = (DeviceListView) getLayoutInflater().inflate(R.layout.item_device_list, mDeviceLists, false);
			// A host heads the list of its slaves; a device on its own needs no heading.
			if (list.deviceItem instanceof MultiSmartDevice) {
				String name = list.deviceItem.getDeviceEntity().getEquipmentname();
				view.setHeaderTv(name == null || name.trim().isEmpty() ? getString(R.string.unnamed_device) : name);
			} else {
				view.findViewById(R.id.type_tv).setVisibility(View.GONE);
			}
			view.setAdapter(list.deviceAdapter);
			view.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
					// position is used as an index into deviceLists, so the adapter's rows must
					// follow that list's order.
					openDevice(list.deviceLists.get(position));
				}
			});
			view.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
					moveToGroup(list.deviceLists.get(position));
					// Returning true consumes the press, so no click follows it.
					return true;
				}
			});
			// Must run after setAdapter, since it measures the adapter's rows.
			fitHeight(view.getListView());
			mDeviceLists.addView(view);
			mLists.add(list);
		}
	}

	/** The list sits in the screen's ScrollView, so it is as tall as its rows. */
	private static void fitHeight(ListView listView) {
		int height = 0;
		int count = listView.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The height is the rows plus one divider between each pair. Three rows of 60px with 1px
		// dividers give 182px; an empty list gets 0.
		params.height = height + listView.getDividerHeight() * Math.max(count - 1, 0);
		listView.setLayoutParams(params);
	}

	/** Opens the detail screen of the device's type with the extras that screen reads. */
	private void openDevice(SmartDevice device) {
		Bundle extras = new Bundle();
		extras.putString("mac", device.getDeviceEntity().getMac());
		extras.putString("slaveMac", device.getDeviceEntity().getSlaveid());
		Class<?> screen;
		// The first matching branch wins, so a device that is an instance of several of these
		// classes opens the earliest one's screen. Reordering the branches can change which screen
		// a device opens.
		if (device instanceof PluginDevice) {
			// Plugs are reached through the kit by handle, so the handle goes along.
			extras.putInt("handle", device.handle);
			screen = PluginDeviceDetailActivity.class;
		} else if (device instanceof AirOsdDevice || device instanceof AirOsdTzDevice) {
			screen = AirOSDSmartDeviceDetailActivity.class;
		} else if (device instanceof AirKingDevice) {
			screen = AirKingSmartDeviceDetailActivity.class;
		} else if (device instanceof AirMediaDevice) {
			screen = AirMediaSmartDeviceDetailActivity.class;
		} else if (device instanceof LolutDemoDevice) {
			screen = LolutDemoActivity.class;
		} else if (device instanceof AirDevice) {
			screen = AirSmartDeviceDetailActivity.class;
		} else if (device instanceof HotWaterDevice) {
			screen = HotWaterActivity.class;
		} else if (device instanceof AirPureDevice) {
			screen = AirPureActivity.class;
		} else if (device instanceof WaterPureDevice) {
			screen = WaterPureActivity.class;
		} else if (device instanceof BoilerDevice) {
			screen = BoilerDetailActivity.class;
		} else if (device instanceof RocDevice) {
			screen = RocDetailActivity.class;
		} else if (device instanceof PowerDistributer) {
			screen = PowerDistDetailActivity.class;
		} else if (device instanceof NewWindDevice) {
			screen = NewWindDetailActivity.class;
		} else if (device instanceof DispatcherDevice) {
			// The dispatcher's readings are on the energy report, which takes the device itself.
			extras.putInt("deivce_type", 1);
			extras.putParcelable("dispatcher", device);
			extras.putString("userid", GlobalApplication.getInstance().getLoginUser().getUserid());
			extras.putString("equipid", device.getDeviceEntity().getEquipmentid());
			extras.putString("groupid", "");
			extras.putString("type", "switchtime");
			screen = EnergyReportActivity.class;
		} else if (device instanceof HeatDevice || device instanceof PlugDevice) {
			screen = HeatSmartDeviceDetailActivity.class;
		} else {
			// A device of any other type opens nothing.
			return;
		}
		launch(this, screen, extras);
	}

	/** A long press on a device moves it to another group: SelectGroupActivity in its move mode. */
	private void moveToGroup(SmartDevice device) {
		Intent intent = new Intent(this, SelectGroupActivity.class);
		// "move" set to true puts SelectGroupActivity in its move mode; the device is named by its
		// equipment id, MAC and slave id.
		intent.putExtra("move", true);
		intent.putExtra("id", device.getDeviceEntity().getEquipmentid());
		intent.putExtra("mac", device.getDeviceEntity().getMac());
		intent.putExtra("slaveid", device.getDeviceEntity().getSlaveid());
		startActivityForResult(intent, Constants.REQUEST_MOVE_GROUP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A newly chosen group needs no reload: showDeviceLists rereads tagid and tagname from the
		// settings and filters the devices already held.
		if (requestCode == Constants.REQUEST_SELECT_GROUP && resultCode == RESULT_OK) {
			showDeviceLists();
		} else if (requestCode == Constants.REQUEST_MOVE_GROUP && resultCode == RESULT_OK) {
			// the device's new group comes with the list
			GlobalDeviceListHandler.update(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so turning developer mode on elsewhere shows the item on return.
		mDebuggerItem.setVisibility(GlobalApplication.PREF_MANAGER.getBoolean("developer", false) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so an older screen's destroy does not drop a newer
		// one.
		if (instance == this) {
			instance = null;
		}
		unregisterReceiver(mDeviceReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These three come from the action bar, not the drawer, so they return without closing it.
		case R.id.back_action:
			mDrawerLayout.openDrawer(GravityCompat.START);
			return;
		case R.id.submit_action:
			launch(this, AddDeviceTypeActivity.class, null);
			return;
		case R.id.group:
			startActivityForResult(new Intent(this, SelectGroupActivity.class), Constants.REQUEST_SELECT_GROUP);
			return;
		case R.id.menu_message:
			Bundle message = new Bundle();
			message.putInt("type", 0);
			launch(this, MessageActivity.class, message);
			break;
		case R.id.menu_user:
			launch(this, UserActivity.class, null);
			break;
		case R.id.menu_family:
			launch(this, FamilyActivity.class, null);
			break;
		case R.id.menu_my_devices:
			launch(this, MyDeviceListActivity.class, null);
			break;
		case R.id.menu_shared_devices:
			launch(this, SharedToMeDeviceActivity.class, null);
			break;
		case R.id.menu_qrcode:
			launch(this, QrCodeActivity.class, null);
			break;
		case R.id.menu_setting:
			launch(this, SettingActivity.class, null);
			break;
		case R.id.menu_feedback:
			launch(this, FeedbackActivity.class, null);
			break;
		case R.id.menu_energy_report:
			// last month's report, of all the user's devices
			Bundle report = new Bundle();
			// Formatted with Locale.ROOT, so the year-month text keeps ASCII digits whatever the
			// device's language.
			report.putString("time", new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(new Date()));
			report.putString("url", Api.api_h5 + "powerchart.jsp?userid=" + GlobalApplication.getInstance().getLoginUser().getUserid()
					+ "&equipmentid=&tagid=0&dimension=energy");
			launch(this, EnergyReportMonthWebActivtiy.class, report);
			break;
		case R.id.menu_debugger:
			launch(this, DebuggerActivity.class, null);
			break;
		}
		// Reached by every menu item after its launch, so the drawer is closed behind the new
		// screen.
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}
}
