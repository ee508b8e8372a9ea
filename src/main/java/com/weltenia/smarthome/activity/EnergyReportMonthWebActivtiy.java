/*
 * Shows a monthly energy report page in a WebView and lets it be shared. The page URL and a time
 * string come from the intent. onInit derives the title from the month before the one in the time
 * string, wires the history and share buttons, and builds the share action around the same URL.
 * onFindViews then configures the WebView and loads that URL, relying on url having been read in
 * onInit.
 */
package com.weltenia.smarthome.activity;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.listener.CustomShareListener;
import com.weltenia.smarthome.widget.ActionBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class EnergyReportMonthWebActivtiy extends BaseActivity{
	
	private ActionBar mActionBar;
	private UMShareListener mShareListener;
	private ShareAction mShareAction;
	private ProgressBar mProgressBar;
	WebView mWebView;
	
	String title,url;
	
	@Override
	protected void onInit() {
			super.onInit();
			setContentView(R.layout.activity_energy_report_month);
			mActionBar=(ActionBar) findViewById(R.id.actionbar);
			mProgressBar=(ProgressBar)findViewById(R.id.progress);
			title=getIntent().getStringExtra("time");
			url=getIntent().getStringExtra("url");
			String[] months = Constants.months;
			// The first five characters are skipped, so the time string must start with a
			// four-digit year and a dash. The remainder must parse as an integer month, for
			// example "03".
			String monthVal = title.substring("2015-".length());
			String month = getPreviousMonth(months,monthVal);
			mActionBar.setTitle(month+"能耗报告");
			mActionBar.getSumbitView().setText(getResources().getString(R.string.history_recode));
			mActionBar.getSumbitView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HistoryRecordActivity.start(EnergyReportMonthWebActivtiy.this);
				}
			});
			//添加分享
			Button share_to_friend =(Button) findViewById(R.id.share_to_friend);
			share_to_friend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
					shareBoardConfig.setTitleText(getResources().getString(R.string.energy_report_title));
					mShareAction.open(shareBoardConfig);
				}
			});

			// The share button is kept only when the running package name equals this fixed
			// string. Otherwise it is hidden, although the share action is still built.
			String channel2026 = "com.weltenia.smarthome";
            boolean channel= getPackageName().equals(channel2026);
			if (!channel){
				share_to_friend.setVisibility(View.GONE);
			}

			// This must come after url is read, because the shared web media wraps the same URL.
			setUpShare();
	}

	/**
	 * Looks up the name of the month before the given one in months. A month of 1 wraps to the
	 * last element. Any other value m returns months[m - 2], so "03" gives months[1]. Values below
	 * 1 or above months.length + 1 throw ArrayIndexOutOfBoundsException, and non-numeric text
	 * throws NumberFormatException.
	 */
	private String getPreviousMonth(String[] months, String month) {
		//取得当月的前一个月
		int monthVal=Integer.parseInt(month);
		String previousMonth;
		if (monthVal==1) {
			int index = months.length - 1;
			 previousMonth=months[index];
		}else {
			 previousMonth=months[monthVal -2];
		}
		return previousMonth;
	}

	@Override
	protected void onFindViews() {
			super.onFindViews();
		  
			// Cookies are cleared before loading, as in EnergyReportActivity. Here zoom support is
			// disabled even though the built-in zoom controls are enabled.
			CookieSyncManager.createInstance(this);
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeAllCookie();
	        mWebView=(WebView)findViewById(R.id.web);
	        WebSettings webSettings = mWebView.getSettings();
	        webSettings.setSaveFormData(true);
	        webSettings.setSavePassword(true);
	        webSettings.setSupportZoom(false);
	        webSettings.setBuiltInZoomControls(true);
	        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        webSettings.setJavaScriptEnabled(true);
			Log4j.i("webview loadurl = "+url);
	        mWebView.loadUrl(url);
	        
	        mWebView.setWebViewClient(new WebViewClient(){
	        	
				// Links open inside this WebView because the handler loads them itself and returns
				// true.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
	        });
	        
	        mWebView.setWebChromeClient(new WebChromeClient(){
	        	
				// The bar is hidden at 100 and stays hidden on any later navigation.
				public void onProgressChanged(WebView view, int progress) {
					mProgressBar.setProgress(progress);
					if (progress==100) {
						mProgressBar.setVisibility(View.GONE);
					}
				}
			});
	}

	/**
	 * The share card uses the report URL, a title, a description and a bundled thumbnail. Only
	 * three share targets are offered, and results go to CustomShareListener.
	 */
	private void setUpShare(){
			mShareListener = new CustomShareListener(this);
			UMWeb web = new UMWeb(url);
			web.setTitle(getResources().getString(R.string.energy_report_title));
			web.setDescription(getResources().getString(R.string.share_desc));
			web.setThumb(new UMImage(this,R.mipmap.energy_report_share));
			mShareAction = new ShareAction(this).withMedia(web)
					.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
					.setCallback(mShareListener);
	}


}
