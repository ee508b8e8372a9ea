/*
 * Lets the user pick a city either from the stored GPS value or through CityPicker, then saves it
 * under the "city" preference and returns it as the "city" extra with RESULT_OK. onFindViews loads
 * the stored province and gps values. A CityPicker pick fills province and city and stores both,
 * and tapping the manual view confirms the choice and finishes.
 */
package com.weltenia.smarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weltenia.api.util.Callback;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.CityPicker;

public class SwitchCityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These start empty. province and gps are loaded in onFindViews, while city is filled only by
     * a CityPicker pick, so the confirm case sees an empty city until the user has picked one.
     */
    private String province = "";
    private String city = "";
    private String gps = "";

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_switch_city);
        setTitle(getString(R.string.select_city));
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        mGpsCityTv = (TextView) findViewById(R.id.gps_city);
        mManualCityTv = (TextView) findViewById(R.id.maunal_city);
        mSelectCityView = (TextView) findViewById(R.id.select_city);
        mGpsCityTv.setOnClickListener(this);
        mManualCityTv.setOnClickListener(this);
        mSelectCityView.setOnClickListener(this);
        province = GlobalApplication.getInstance().PREF_MANAGER.getString("province", "");
        gps = GlobalApplication.getInstance().PREF_MANAGER.getString("gps", "");
        mGpsCityTv.setText(gps);

    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

    }

    /**
     * Refreshes province and city from preferences and shows the city in the GPS view. mReceiver
     * stays null here, so this class is never registered.
     */
    private class LocationChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            province = GlobalApplication.getInstance().PREF_MANAGER.getString("province", "");
            city = GlobalApplication.getInstance().PREF_MANAGER.getString("city", "");
            if (mGpsCityTv != null) {
                mGpsCityTv.setText(city);
            }
        }

    }

    private LocationChangeReceiver mReceiver = null;

    private TextView mGpsCityTv;
    private TextView mManualCityTv;
    private TextView mSelectCityView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // GPS定位
            case R.id.gps_city:
                // With no stored GPS value the screen stays open and nothing is saved.
                if (gps.isEmpty()) {
                    toast(getString(R.string.gps_fail));
                    return;
                }
                GlobalApplication.getInstance().PREF_MANAGER.putString("city", gps);
                // The launching intent is reused as the result, so any extras it already carried
                // return along with "city".
                Intent intent = getIntent();
                intent.putExtra("city", gps);
                setResult(RESULT_OK, intent);
                finish();
            break;

            // 选择城市
            case R.id.select_city:
                Callback callback = new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The picker result must be a String array of at least four entries, with
                        // province at index 1 and city at index 3. The two are joined with no
                        // separator: "A" and "B" shows "AB".
                        String address[] = (String[]) result;
                        mManualCityTv.setText(address[1] + address[3]);
                        province = address[1];
                        city = address[3];
                        GlobalApplication.getInstance().PREF_MANAGER.putString("province", province);
                        GlobalApplication.getInstance().PREF_MANAGER.putString("city", city);
                    }
                    
                    @Override
                    public void onFail(Object result) {
                    }
                    
                };
                CityPicker cp = new CityPicker(this);
                cp.showCity(v, this, callback);
            break;

            // 确定当前城市
            case R.id.maunal_city:
                if (city.isEmpty()) {
                    toast(getString(R.string.pls_input_address));
                    return;
                }
                Intent intent_m = getIntent();
                // When the province name contains 市, the province is stored and returned in place
                // of the city. For example, province "A市" with city "B" returns "A市", while
                // province "C" with city "D" returns "D".
                if (province.contains("市")) {
                    GlobalApplication.getInstance().PREF_MANAGER.putString("city", province);
                    intent_m.putExtra("city", province);
                } else {
                    GlobalApplication.getInstance().PREF_MANAGER.putString("city", city);
                    intent_m.putExtra("city", city);
                }
                setResult(RESULT_OK, intent_m);
                finish();
            break;

            default:
            break;
        }

    }

}
