/*
 * Shows a picker of device kinds, and each tapped image starts a setup activity with the kind's
 * Add_Device_TYPE ordinal in "deviceType". Most choices also put "type" = 1 and open
 * AddDeviceActivity; the new-wind choice goes straight to AddDeviceDetailActivity. The socket
 * ("chazuo") and gateway ("hezi") choices send no "type", so the receiving screen falls back to
 * its default. Most choices finish the picker, but the new-wind and plug choices leave it on the
 * back stack. Tapping the surrounding container just closes the picker.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.AddDeviceDetailActivity.Add_Device_TYPE;
import com.weltenia.smarthome.widget.ActionBar;

public class AddDeviceTypeActivity extends BaseActivity implements OnClickListener {

	private View mContainerView;
	private ImageView mAddUfoView;
	private ImageView mAddChazuoView;
	private ImageView mAddHeziView;
	private ImageView mAddRectUfoView;
	private ImageView mAddRectUfoView2;
	private ImageView mAddRectUfoView_new;
	private ImageView mAddRectUfoView_new2;
	private ImageView mAddPlugView;
	private ImageView mNewwind;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_add_device_type);
		// Blurs whatever is behind this window, so the picker appears over the previous screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.add_device));
		
		mAddUfoView = (ImageView) findViewById(R.id.ufo);
		mAddChazuoView = (ImageView) findViewById(R.id.chazuo);
		mAddHeziView = (ImageView) findViewById(R.id.hezi);
		mAddRectUfoView = (ImageView) findViewById(R.id.rect);
		mAddRectUfoView2 = (ImageView) findViewById(R.id.rect2);
		mAddRectUfoView_new = (ImageView) findViewById(R.id.new_rect);
		mAddRectUfoView_new2 = (ImageView) findViewById(R.id.new_rect2);
		mAddPlugView = (ImageView) findViewById(R.id.plug);
		mNewwind = (ImageView) findViewById(R.id.newwind);

		mAddUfoView.setOnClickListener(this);
		mAddChazuoView.setOnClickListener(this);
		mAddHeziView.setOnClickListener(this);
		mAddRectUfoView.setOnClickListener(this);
		mAddRectUfoView2.setOnClickListener(this);
		mAddRectUfoView_new.setOnClickListener(this);
		mAddRectUfoView_new2.setOnClickListener(this);
		mAddPlugView.setOnClickListener(this);
		mNewwind.setOnClickListener(this);
		
		// Clicks on the image views are handled by those views, so only a tap on the bare
		// container reaches the R.id.container case and dismisses the picker.
		mContainerView = (View) findViewById(R.id.container);
		mContainerView.setOnClickListener(this);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ufo:
			Intent in = new Intent();
			in.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
			// "type" 1 is the same extra AddDeviceDetailActivity reads, where any non-zero value
			// selects the onekey_configure title and OneKey events.
			in.putExtra("type", 1);
			in.putExtra("deviceType", Add_Device_TYPE.ADD_UFO.ordinal());
			startActivity(in);
			finish();
			break;
			
		case R.id.rect:
			Intent intent = new Intent();
			intent.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("deviceType", Add_Device_TYPE.ADD_SQUARE.ordinal());
			startActivity(intent);
			finish();
			break;
		
		case R.id.newwind:
			Intent intent_no = new Intent();
			// The only choice that opens AddDeviceDetailActivity directly. It does not call
			// finish(), so Back returns to this picker.
			intent_no.setClass(AddDeviceTypeActivity.this, AddDeviceDetailActivity.class);
			intent_no.putExtra("type", 1);
			intent_no.putExtra("deviceType", Add_Device_TYPE.ADD_NEWWIND.ordinal());
			startActivity(intent_no);
			break;
		
			
		case R.id.new_rect:
			Intent intent_new = new Intent();
			intent_new.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
			intent_new.putExtra("type", 1);
			intent_new.putExtra("deviceType", Add_Device_TYPE.ADD_SQUARE_NEW.ordinal());
			startActivity(intent_new);
			finish();
			break;
			
		case R.id.new_rect2:
			Intent intent_new2 = new Intent();
			intent_new2.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
			intent_new2.putExtra("type", 1);
			intent_new2.putExtra("deviceType", Add_Device_TYPE.ADD_SQUARE_NEWTWO.ordinal());
			startActivity(intent_new2);
			finish();
			break;
			
		// No "type" extra is added, unlike most other choices.
		case R.id.chazuo:
			Intent chazuo = new Intent();
			chazuo.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
			chazuo.putExtra("deviceType", Add_Device_TYPE.ADD_PLUGIN.ordinal());
			startActivity(chazuo);
			finish();
			
			break;

		// Unlike the square-button choices, the picker is not finished here, so it stays on the
		// back stack.
		case R.id.plug:
			Intent intent_plug = new Intent();
			intent_plug.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
			intent_plug.putExtra("type", 1);
			intent_plug.putExtra("deviceType", Add_Device_TYPE.ADD_PLUG.ordinal());
			startActivity(intent_plug);
			break;
			
		// The gateway choice passes ADD_GATEWAY (ordinal 5). It adds no "type" extra and finishes
		// the picker.
		case R.id.hezi:
			Intent hezi = new Intent();
			hezi.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
			hezi.putExtra("deviceType", Add_Device_TYPE.ADD_GATEWAY.ordinal());
			startActivity(hezi);
			finish();
			break;
			
		case R.id.rect2:
			Intent intent2 = new Intent();
			intent2.setClass(AddDeviceTypeActivity.this, AddDeviceActivity.class);
			intent2.putExtra("type", 1);
			intent2.putExtra("deviceType", Add_Device_TYPE.ADD_SQUARE_TWO.ordinal());
			startActivity(intent2);
			finish();
			break;
			
		case R.id.container:
			finish();
			break;
			
		default:
			break;
		}
	}
}
