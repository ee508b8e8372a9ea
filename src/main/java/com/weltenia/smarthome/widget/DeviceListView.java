/*
 * Wraps a header text view and a list view found among this layout's inflated children, passing
 * the adapter and the header title through to them and exposing the list itself. Every method
 * other than the constructors reads the two fields, so it works only after onFinishInflate has
 * filled them, which needs children with those ids in the inflated layout.
 */
package com.weltenia.smarthome.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.smarthome.R;

@SuppressLint("NewApi")
public class DeviceListView extends LinearLayout {
	
	private TextView mHeaderTv;
	private ListView mDeviceLv;

	public DeviceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeviceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeviceListView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeaderTv = (TextView) findViewById(R.id.type_tv);
		mDeviceLv = (ListView) findViewById(R.id.device_lv);
	}
	
	public void setAdapter(ListAdapter adapter) {
		mDeviceLv.setAdapter(adapter);
	}
	
	public ListAdapter getAdapter() {
		return mDeviceLv.getAdapter();
	}
	
	public void setHeaderTv(String title) {
		mHeaderTv.setText(title);
	}
	
    public ListView getListView() {
        return mDeviceLv;
    }

}
