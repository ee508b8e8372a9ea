package com.weltenia.smarthome.utils;

import android.content.Context;

import com.weltenia.smarthome.R;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityFinder {
    /**
     * Returns {provinceCode, cityCode, 0}; all zeros when no province and city pair matches, so
     * callers cannot tell a miss from a real zero code.
     */
    public static int[] findCityByName(Context context, String province, String city) throws Exception {
        int[] code = new int[3];
        InputStream in = context.getResources().openRawResource(R.raw.city);
        // available() is used as the full resource size and a single read() fills the buffer,
        // which assumes the raw resource is delivered in one read.
        byte[] b = new byte[in.available()];
        in.read(b);
        String text = new String(b, "UTF-8");
        JSONArray jsonArray = new JSONArray(text);
        for (int i = 0; i < jsonArray.length(); i++) {


            JSONObject obj = jsonArray.getJSONObject(i);
            int provinceCode = obj.getInt("code");
            String name = obj.getString("name");
            if (province.equals(name)) {

                JSONArray cityArray = obj.getJSONArray("list");
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObj = cityArray.getJSONObject(j);
                    String cityName = cityObj.getString("name");
                    int cityCode = cityObj.getInt("code");

                    // No break, so with duplicate city names the last match wins; the third slot
                    // is never set.
                    if (cityName.equals(city)) {
                        code[0] = provinceCode;
                        code[1] = cityCode;
                    }

                }
            }
        }
        return code;
    }
}
