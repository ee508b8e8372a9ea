package com.weltenia.smarthome.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onSuccess may throw JSONException, so implementations can parse the JSON inside it.
 */
public interface Callback {

    void onFailure(JSONObject json, int errNo, String errDes);
    void onSuccess(JSONObject json, int errNo, String errDes) throws JSONException;
    void onError();

}
