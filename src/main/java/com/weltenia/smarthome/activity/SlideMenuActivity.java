package com.weltenia.smarthome.activity;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.widget.ActionBar;

/**
 * The main screen: the user's devices, and a slide menu with the app's top-level screens.
 * With nobody logged in it opens the login screen instead.
 */
public class SlideMenuActivity extends BaseActivity implements View.OnClickListener {

	/** The running main screen; logging out finishes it through this. */
	public static SlideMenuActivity instance;

	private DrawerLayout mDrawerLayout;
	private View mDebuggerItem;

	@Override
	protected void onInit() {
		super.onInit();
		instance = this;
		setContentView(R.layout.activity_slide_menu);
		if (GlobalApplication.getInstance().getUser_2() == null) {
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
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDebuggerItem = findViewById(R.id.menu_debugger);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		int[] items = {R.id.menu_user, R.id.menu_message, R.id.menu_family, R.id.menu_my_devices,
				R.id.menu_shared_devices, R.id.menu_qrcode, R.id.menu_feedback, R.id.menu_setting, R.id.menu_debugger};
		for (int id : items) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDebuggerItem.setVisibility(GlobalApplication.PREF_MANAGER.getBoolean("developer", false) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_action:
			mDrawerLayout.openDrawer(GravityCompat.START);
			return;
		case R.id.menu_debugger:
			launch(this, DebuggerActivity.class, null);
			break;
		}
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}
}
