/*
 * Runs a cloud code match for the device whose handle comes from the intent, showing progress and
 * closing the screen on success. onInit requires the global kit to be an AirplugKit, and finishes
 * at once if it is not. Otherwise it registers this screen for events 300–399 on that handle and
 * starts the match; onStop unregisters with the same arguments. callback handles progress, success
 * and failure event numbers.
 */
package com.weltenia.smarthome.activity;

import com.ixnezo.utils.LogHelp.LogHelp;
import com.ixnezo.wukit.kits.WukitEventHandler;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

public class CloudMatchActivity extends BaseActivity implements
		WukitEventHandler {
	private ActionBar mActionBar;
	/**
	 * Read from the "handle" extra, which defaults to 0 when missing.
	 */
	int handle;
	boolean showProgress;
	AirplugKit acKit;

	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_cloud_match);

		handle = getIntent().getIntExtra("handle", 0);
		// register event observer
		if( GlobalApplication.getKit() instanceof AirplugKit){
			acKit = (AirplugKit)GlobalApplication.getKit();
		}
		if( acKit == null ){
			toast(getString(R.string.no_device));
			finish();
			return;
		}
		GlobalApplication.getKit().registerEvent(300,
				399, handle, this);
		// The event listener is registered before the match starts, so early progress events are
		// not missed.
		acKit.acStartCodeMatch(handle,300);
		
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.cloud_match_air);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();

	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalApplication.getKit().unRegisterEvent(300,
				399, handle, this);
	}
	
	@Override
	public void callback(int wukitEvent, int obj_handle, int err_no) {
		switch (wukitEvent) {
		
		case 302:
			// 显示件度
			LogHelp.logDebug("xxxddd percent "+ err_no);
			// err_no carries the percent here. The dialog is opened only once, so its text keeps
			// the first percent seen: a first value of 20 shows "20%" until 100 hides it.
			if(!showProgress && err_no != 100){
				showProgress = true;
				showProgressDialog("", getString(R.string.done_percent)+err_no+"%");
			}else if(err_no == 100) {
				showProgress = false;
				hideProgressDialog();
			}
			break;
		case 303:
			toast(getString(R.string.match_success));
			finish();
			break;
		case 305:
			// On failure the progress closes; the screen stays open, so the user can retry or leave.
			showProgress = false;
			hideProgressDialog();
			toast(getString(R.string.match_fail));
			break;
		default:
			break;
		}

	}
}
