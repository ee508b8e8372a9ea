/*
 * Settings screen whose rows open message settings, the about-software screen, a web page and the
 * share board, and log the user out. onFindViews wires the listeners and hides rows, relying on
 * the layout that onInit sets. A share action is built once in setUpShare and opened on each tap
 * of the share row. Logout clears the stored credentials and sends the user to the login screen.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.listener.CustomShareListener;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.HashMap;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView mExitText;
	private TextView mMessageText;
	private TextView mSoftText;
	private TextView mAbout_us;
	private TextView mShare;
	private UMShareListener mShareListener;
	/**
	 * Built once in setUpShare and reused for every tap on the share row.
	 */
	private ShareAction mShareAction;
	private ActionBar mActionBar;


	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void onFindViews() {
		super.onFindViews();
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.settings);

		mExitText = (TextView) findViewById(R.id.exit_text);
		mMessageText = (TextView) findViewById(R.id.message_text);
		mSoftText = (TextView) findViewById(R.id.soft_text);
		mAbout_us = (TextView) findViewById(R.id.about_us);
		mShare = (TextView) findViewById(R.id.share_to_friend);
		mActionBar.setOnClickListener(this);
		mExitText.setOnClickListener(this);
		mMessageText.setOnClickListener(this);
		mSoftText.setOnClickListener(this);
		mAbout_us.setOnClickListener(this);
		mShare.setOnClickListener(this);
		// The share row is shown only when the package name equals this literal. setUpShare still
		// runs when the row is hidden.
		String package2026 = "com.weltenia.smarthome";
		boolean channel2026 = getPackageName().equals(package2026);
		if(!channel2026){
			mShare.setVisibility(View.GONE);
		}
		setUpShare();
		// Boolean.valueOf gives true only for "true", ignoring case, so any other value in this
		// resource hides the message-settings row.
		String pushFlag = getString(R.string.push_flag);
		if (!Boolean.valueOf(pushFlag))
			mMessageText.setVisibility(View.GONE);

		// Hidden whatever the configuration; its click branch opens WebViewActivity with a title
		// and the channel website address in the bundle.
		mAbout_us.setVisibility(View.GONE);
	}

	private void setUpShare(){
		mShareListener = new CustomShareListener(this);
		// Builds the shared web card from a fixed address, the share title and description
		// strings, and the app icon as thumbnail.
		UMWeb web = new UMWeb("http://www.pgyer.com/2026");
		web.setTitle(getResources().getString(R.string.share_title));
		web.setDescription(getResources().getString(R.string.share_desc2));
		web.setThumb(new UMImage(this, R.mipmap.icon));

		// Offers three platforms on the board and reports outcomes to umShareListener.
		mShareAction = new ShareAction(SettingActivity.this)
		.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
		.withMedia(web)
		.setCallback(umShareListener);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.share_to_friend:
		shareToFriend();
		break;
		case R.id.message_text:
			intent = new Intent(this, MessageSetActivity.class);
			startActivity(intent);
			break;
		case R.id.soft_text:
			// Opens AboutActivity with no extras.
			AboutActivity.launch(this, AboutActivity.class, null);
			break;
		case R.id.about_us:
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.about));
			bundle.putString("url",
					getString(R.string.channel_website));
			WebViewActivity.launch(this, WebViewActivity.class, bundle);
			break;
		case R.id.exit_text:
			logoutDialog();

			
			break;
		}
	}


	private void shareToFriend(){
	   // A new board config is built on every tap, with its title taken from the share string.
	   ShareBoardConfig config = new ShareBoardConfig();
        
       config.setTitleText(getResources().getString(R.string.share));

       mShareAction.open(config);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

     
     /**
      * Each toast shows the platform enum value followed by a fixed message. onStart does nothing.
      */
     private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(SettingActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(SettingActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			Log4j.e("分享失败啦:" + t.getMessage());
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(SettingActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	
	
	/**
	 * The negative button only closes the dialog. The positive one logs an analytics event,
	 * empties username, userid and password in preferences, then leaves for the login screen.
	 */
	private void logoutDialog() {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setMessage(R.string.logout_or_not)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UmengUtil.Event(SettingActivity.this, UmengUtil.UmengEventId.EventLogout, new HashMap<>());
						GlobalApplication.PREF_MANAGER.putString(
								"username", "");
						GlobalApplication.PREF_MANAGER.putString(
								"userid", "");
						GlobalApplication.PREF_MANAGER.putString(
								"password",
								"");
						// Finishing the stored menu activity as well as this one removes both from
						// the back stack, so back from login doesn't return to logged-in screens.
						SlideMenuActivity.instance.finish();
						launch(SettingActivity.this, LoginActivity.class,
                                null);
					   
						finish();
							}
						})
				.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	        super.onActivityResult(requestCode, resultCode, data);
	    // Forwards results to the share SDK so it receives the outcome of the platform apps it
	    // launched.
	    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
