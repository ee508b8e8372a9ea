/*
 * Shows energy charts for a user, a group and optionally one piece of equipment, as a web page
 * loaded in a WebView. The chart URL is built from four query values: user id, equipment id, tag
 * (group) id and dimension. The dimension is rebuilt and reloaded whenever the chart type is
 * picked from a popup list or a new group comes back from SelectGroupActivity. userId, equipId,
 * groupId and type are shared by onInit, reloadData and onActivityResult, so each rebuild keeps
 * whatever the other paths last set. When the device type extra is 1, a dispatcher device is also
 * received and its live readings can be opened in EnergyActivity.
 */
package com.weltenia.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltenia.api.device.DispatcherDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.guideview.NewbieGuideManager;

import java.util.ArrayList;

public class EnergyReportActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG="webViewTip2";
		
	private View mBackView;
	private TextView mGroupView,mTypeView;
	private TextView mSettingView;
	WebView mWebView;
	
	private ProgressBar mProgressBar;
	
	/**
	 * This holds the current dimension query value. It starts as the "type" extra and is later one
	 * of "switchtime", "energy" or "fee".
	 */
	private String type;
	private String userId,groupId,equipId,url;
	private int mDeviceType;
	private Button mReal_time_power;
	private DispatcherDevice mDispatcher;
	
	@Override
	protected void onInit() {
			super.onInit();
			setContentView(R.layout.activity_energy_report);
			userId=getIntent().getStringExtra("userid");
            equipId=getIntent().getStringExtra("equipid");
			groupId=getIntent().getStringExtra("groupid");
			type=getIntent().getStringExtra("type");
			// The extra key is spelled "deivce_type" and must match that spelling exactly. Only
			// the value 1 loads a dispatcher. For any other value mDispatcher stays null.
			mDeviceType=getIntent().getIntExtra("deivce_type",0);
			if (mDeviceType==1) {
				mDispatcher=getIntent().getParcelableExtra("dispatcher");
			}
			mProgressBar=(ProgressBar)findViewById(R.id.progress);
			// This is the first chart URL, built from the raw intent extras. Null extras are
			// concatenated as the text "null".
			url="http://api.vendor.example/powerchart.jsp?userid="+userId+"&equipmentid="+equipId+"&tagid="+groupId+"&dimension="+type;
	}

	@Override
	protected void onFindViews() {
			super.onFindViews();
			mBackView=findViewById(R.id.back);
			mGroupView=(TextView)findViewById(R.id.groupName);
			mSettingView=(TextView)findViewById(R.id.setting);
			mTypeView=(TextView)findViewById(R.id.type);
			TextView title=(TextView)findViewById(R.id.title);
		 mReal_time_power = (Button)findViewById(R.id.real_time_power);
			mTypeView.setText(R.string.time_line);
			mBackView.setOnClickListener(this);
			mGroupView.setOnClickListener(this);
			mSettingView.setOnClickListener(this);
			mTypeView.setOnClickListener(this);
			mReal_time_power.setOnClickListener(this);
			// When a specific equipment id is given, the group selector is hidden. In that case
			// the chart is scoped by equipment rather than by a user-chosen group. equipId must be
			// non-null here.
			if (!equipId.isEmpty()) {
				mGroupView.setVisibility(View.GONE);
			}
			// Only the dispatcher case shows the real-time power button. Its click handler reads
			// mDispatcher, which is set only in this case.
			if (mDeviceType==1) {	
				mReal_time_power.setVisibility(View.VISIBLE);
				title.setText(getString(R.string.dispatcherDevice));
				
			}
	        // Cookies are cleared before the first load, so the chart page starts without any
	        // cookie from earlier sessions.
	        CookieSyncManager.createInstance(this);
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeAllCookie();
	        mWebView=(WebView)findViewById(R.id.web);
	        WebSettings webSettings = mWebView.getSettings();
	        webSettings.setSaveFormData(true);
	        webSettings.setSavePassword(true);
	        webSettings.setSupportZoom(true);
	        webSettings.setBuiltInZoomControls(false);
	        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        webSettings.setJavaScriptEnabled(true);
	        mWebView.loadUrl(url);
	        // Returning true after loading the link in the same view keeps page navigation inside
	        // this WebView instead of handing it to another app.
	        mWebView.setWebViewClient(new WebViewClient(){
	        	
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
	        });
	        
	        // The progress bar follows the page load and is hidden once progress reaches 100. It
	        // is not shown again on later reloads.
	        mWebView.setWebChromeClient(new WebChromeClient(){
	        	
				public void onProgressChanged(WebView view, int progress) {
					mProgressBar.setProgress(progress);
					if (progress==100) {
						mProgressBar.setVisibility(View.GONE);
					}
				}
			});
			
	}

	@Override
	protected void onInitViews() {
			super.onInitViews();
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			launch(this, EnergySettingActivity.class, null);
			break;
		case R.id.type:
			popupEnergyType();
			break;
		case R.id.back:
			finish();
			break;
		// The group picker is opened with "move" set to false. Its result comes back in
		// onActivityResult under REQUEST_SELECT_GROUP.
		case R.id.groupName:
			Intent intent=new Intent();
			intent.setClass(this, SelectGroupActivity.class);
			intent.putExtra("move", false);
			startActivityForResult(intent,Constants.REQUEST_SELECT_GROUP);
			break;
		// The bundle keys "dianliu", "dianya" and "power" match the extras EnergyActivity reads,
		// so the raw dispatcher values reach its formatting unchanged.
		case R.id.real_time_power:
			Bundle bundle=new Bundle();
			bundle.putInt("dianliu", mDispatcher.getCurrentStrength());
			bundle.putInt("dianya", mDispatcher.getVoltage());
			bundle.putInt("power", mDispatcher.getPower());
			launch(this, EnergyActivity.class, bundle);
			break;
		default:
			break;
		}
	}
	
	/**
	 * pos indexes two parallel arrays: the label in items and the dimension value in types. It
	 * must therefore be 0, 1 or 2, matching the order of the popup list. For example, pos 1 shows
	 * the electricity label and reloads with dimension=energy.
	 */
	protected void reloadData(int pos){
		String[] items={getString(R.string.time_line),getString(R.string.elec_line),getString(R.string.fee_line)};
		String[] types={"switchtime","energy","fee"};
		mTypeView.setText(items[pos]);
		type=types[pos];
		url="http://api.vendor.example/powerchart.jsp?userid="+userId+"&equipmentid="+equipId+"&tagid="+groupId+"&dimension="+types[pos];
		Log4j.i("url = "+url);
		mWebView.loadUrl(url);
		// Choosing the fee chart (pos 2) only warns when the logged-in user's electricity charge
		// is null or 0. The chart still loads.
		if (pos==2) {
			User user=GlobalApplication.getInstance().getLoginUser();
			if (user.getElectriccharge()==null||user.getElectriccharge()==0) {
				toast(getString(R.string.pls_set_elec_fee));
			}
		}
	}
	
	/**
	 * Builds a three-item chart-type list in the same order as reloadData's arrays, so the clicked
	 * position can be passed straight through. The adapter forces black text on each row.
	 */
	protected void popupEnergyType(){
		ArrayList<String> typeNames = new ArrayList<String>();
		typeNames.add(getString(R.string.time_line));
		typeNames.add(getString(R.string.elec_line));
		typeNames.add(getString(R.string.fee_line));
		ArrayAdapter<String> myArrayAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,typeNames){

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView =(TextView)super.getView(position , convertView,  parent);
				int  color=getResources().getColor(R.color.black);
				textView.setTextColor(color);
				return textView;
			}
		};
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		View popv =null;
		popv=mLayoutInflater.inflate(R.layout.include_popup_list, null);
		ListView myListView=(ListView)popv.findViewById(R.id.list);
		myListView.setAdapter(myArrayAdapter);
		// The popup is a fixed 300 by 500 pixels. It is focusable and dismissed by outside
		// touches, which on older platforms needs a background drawable to be set.
		final PopupWindow popup=new PopupWindow(popv,300,500);
		WindowManager wmn = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
       // This x offset is half the screen width minus half the popup width. On a 1080-pixel-wide
       // screen it is 540 − 150 = 390. It is then applied as a horizontal offset from the settings
       // view anchor.
       int x = wmn.getDefaultDisplay().getWidth()/2 - popup.getWidth()/2;
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new  BitmapDrawable());
		popup.showAsDropDown(mSettingView, x, 0);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view , int position, long arg3) {
				reloadData(position);
				popup.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is handled. A cancelled group selection leaves the current group and
		// chart unchanged.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case Constants.REQUEST_SELECT_GROUP:
				// The picked group is not read from the result intent. It is read back from
				// preferences, so the selector must save "tagid" and "tagname" there before
				// returning.
				Tag tag = getCurrentTag();
				mGroupView.setText(tag.getTagname());
				groupId=tag.getTagid()+"";
		        // The URL is rebuilt with the new group id while keeping the current dimension in
		        // type, so the selected chart type is preserved.
		        url="http://api.vendor.example/powerchart.jsp?userid="+userId+"&equipmentid="+equipId+"&tagid="+groupId+"&dimension="+type;
		        mWebView.loadUrl(url);
		        
				break;

			default:
				break;
			}
		}
	}
 
	 /**
     * 获取当前标签
     */
    private  Tag getCurrentTag(){
    	// With no stored selection, the tag id is 0 and the name is the "all" string.
    	int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
    	String tagname = GlobalApplication.PREF_MANAGER.getString("tagname",getString(R.string.all));
    	Tag tag = new Tag();
    	tag.setTagid(tagid);
    	tag.setTagname(tagname);
    	return tag;
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The guide with id 3 is shown on focus change only while NewbieGuideManager reports it
		// has never been shown. All of its steps point at the chart-type view.
		if (NewbieGuideManager.isNeverShowed(this, 3)) {
			new NewbieGuideManager(this, 3)
					.addView(mTypeView, 0).addView(mTypeView, 0).addView(mTypeView, 0)
					.show();
		}
	}
	
}
