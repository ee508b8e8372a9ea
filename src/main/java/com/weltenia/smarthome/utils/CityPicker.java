/*
 * Presents a three-level region picker (province, city, area) in a bottom popup, built from a JSON
 * array read from the raw city resource. The constructor parses the top level and preloads the
 * first province's cities and that city's areas, and showCity binds the three lists to the picker.
 * When a wheel moves, the change listener refills the lower lists in place, refreshes the picker
 * and records the chosen indices in the currentOptionItem fields. Confirming reads those indices
 * back and hands the codes and names to the caller's callback.
 */
package com.weltenia.smarthome.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.jeesoft.widget.pickerview.CharacterPickerView;
import cn.jeesoft.widget.pickerview.CharacterPickerWindow;

import com.weltenia.api.util.Callback;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.entity.CityItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityPicker {
    /**
     * Parsed top-level array kept for the object's whole life; getCityList and getAreaList rescan
     * it on every wheel change.
     */
    private JSONArray mJsonArray;
    /**
     * Indices last reported by the picker; the select listener reads them back, so they must stay
     * in range for the current lists.
     */
    public int currentOptionItem0, currentOptionItem1, currentOptionItem2;
    /**
     * getCityList and getAreaList clear and refill these same list instances, which are the ones
     * passed to setPicker in showCity.
     */
    private List listProvince = new ArrayList();
    private List listCity = new ArrayList();
    private List listArea = new ArrayList();
    private CityItem mCity;
    private CityItem mArea;
    protected CharacterPickerWindow mOptions;
    private Context mContext;
    public CharacterPickerWindow getOptions() {
        return mOptions;
    }

    /**
     * Parse failures are only printed, which can leave the lists empty or partly filled.
     */
    public CityPicker(Context context) {
        mContext = context;
        if (listProvince.isEmpty()) {
            try {
                loadJsonData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * view anchors the popup, activity supplies the window whose alpha is restored on dismiss, and
     * callback receives a six-string array on confirm.
     */
    public void showCity(View view, final Activity activity, final Callback callback) {
        mOptions = new CharacterPickerWindow(activity);
        mOptions.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Sets the activity window back to fully opaque when the popup closes.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
        mOptions.getPickerView().setPicker(listProvince, listCity, listArea);
        mOptions.setOnoptionsSelectListener(new CharacterPickerView.OnOptionChangedListener() {

            public void onOptionChanged(CharacterPickerView picker,  int option1, int option2, int option3) {
                // A new province reloads listCity for it and listArea for its first city.
                if (option1 != currentOptionItem0) {
                    if(listProvince.size()>0) {
                        CityItem province = (CityItem) listProvince
                                .get(option1);

                        try {
                            getCityList(province.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(listCity.size()>0) {
                        CityItem city = (CityItem) listCity.get(0);
                        try {
                            getAreaList(city.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The city and area wheels start again at the top of the new lists.
                    option2 = 0;
                    option3 = 0;
                }

                // Runs even when the province changed in the same event, and then picks the first
                // city of the freshly loaded list.
                if (option2 != currentOptionItem1) {
                    if(listCity.size()>0) {
                        CityItem city = (CityItem) listCity.get(option2);
                        try {
                            getAreaList(city.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Redraws the picker half a second later so the wheels show the refilled lists.
                mOptions.getPickerView().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mOptions.getPickerView().notifyDataSetChanged();
                    }
                }, 500);

                // Saved after any reset above, so a province change records 0 for both city and
                // area.
                currentOptionItem0 = option1;
                currentOptionItem1 = option2;
                currentOptionItem2 = option3;
            }
        });
        mOptions.setOnSelectListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The array holds province id and name, then city id and name, then area id and
                // name; with no cities, for example, it ends in four empty strings.
                CityItem province = (CityItem) listProvince.get(currentOptionItem0);
                // An empty list leaves its level out of this result, whatever was chosen before.
                mCity = null;
                mArea = null;
                if(listCity.size()>0) {
                    mCity = (CityItem) listCity.get(currentOptionItem1);
                }
                if(listArea.size()>0 && listCity.size()>0) {
                    mArea = (CityItem) listArea.get(currentOptionItem2);
                }
                String addr[] = {province.getId()+"",province.getShortname(),"","","",""};
                if(mCity!=null){
                    addr[2] = mCity.getId()+"";
                    addr[3] = mCity.getShortname();
                }
                if(mArea!=null){
                    addr[4] = mArea.getId()+"";
                    addr[5] = mArea.getShortname();
                }
                callback.onSuccess(addr);

            }

        });
        mOptions.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Reads the whole raw resource as UTF-8 text; each top-level element needs an int code and a
     * string name, and getCityList later expects its list of cities.
     */
    protected void loadJsonData() throws Exception {
        listProvince.clear();
        InputStream in = mContext.getResources().openRawResource(R.raw.city); 

        byte []b= new byte[in.available()];
        in.read(b);
        String text=new String(b,"UTF-8");

        mJsonArray = new JSONArray(text);

        for (int i = 0; i < mJsonArray.length();  i++) {
            JSONObject obj= mJsonArray.getJSONObject(i);
            int code=obj.getInt("code");
            String name=obj.getString("name");
            CityItem item = new CityItem();
            item.setId(code);
            item.setShortname(name);
            listProvince.add(item);
        }

        // Preloading the first province and its first city gives every wheel initial content that
        // matches index 0 on each level.
        if(listProvince.size()>0) {
            CityItem province = (CityItem) listProvince.get(0);
            getCityList(province.getId());
        }

        if(listCity.size()>0) {
            CityItem city = (CityItem) listCity.get(0);
            getAreaList(city.getId());
        }
    }
    /**
     * Scans every province for the matching code and copies its list children; with no match
     * listCity stays empty.
     */
    protected void getCityList(int codeValue) throws Exception {
        listCity.clear();
        for (int i = 0; i < mJsonArray.length();  i++) {
            JSONObject obj= mJsonArray.getJSONObject(i);
            int code=obj.getInt("code");
            if(code==codeValue){
                JSONArray array = obj.getJSONArray("list");
                for (int j = 0; j < array.length();  j++) {
                    obj= array.getJSONObject(j);
                    int codeCity=obj.getInt("code");
                    String nameCity=obj.getString("name");
                    CityItem itemCity = new CityItem();
                    itemCity.setId(codeCity);
                    itemCity.setShortname(nameCity);
                    listCity.add(itemCity);
                    Log4j.i("city = "+itemCity.getShortname());
                }
            }
        }
    }
    /**
     * Finds the province from the city code's first two digits: city 110100 gives prefix 11 and
     * province code 110000, compared as a string. It then copies the area children of the city
     * whose code matches; a code with fewer than two digits throws.
     */
    protected void getAreaList(int codeValue) throws Exception {
        listArea.clear();
        String codeCityN = codeValue+"";
        codeCityN= codeCityN.substring(0,2);
        String provinceCodeValue=codeCityN+"0000";
        for (int i = 0; i < mJsonArray.length();  i++) {
            JSONObject obj= mJsonArray.getJSONObject(i);
            String provincecode=obj.getString("code");
            if(provincecode.equals(provinceCodeValue)){
                JSONArray array = obj.getJSONArray("list");
                for (int j = 0; j < array.length(); j++) {
                    obj = array.getJSONObject(j);
                    int code = obj.getInt("code");
                    String name = obj.getString("name");
                    CityItem item = new CityItem();
                    item.setId(code);
                    item.setShortname(name);
                    if(code==codeValue){
                        JSONArray arrayArea = obj.getJSONArray("list");
                        if (arrayArea != null && arrayArea.length() > 0) {
                            for (int k = 0; k < arrayArea.length(); k++) {
                                obj = arrayArea.getJSONObject(k);
                                int codeArea = obj.getInt("code");
                                String nameArea = obj.getString("name");
                                CityItem itemArea = new CityItem();
                                itemArea.setId(codeArea);
                                itemArea.setShortname(nameArea);
                                listArea.add(itemArea);
                                Log4j.i("area = " + itemArea.getShortname());
                            }
                        }else
                            listArea.clear();
                    }

                }
            }

        }
    }
}
