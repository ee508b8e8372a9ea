/*
 * Request result listener: failure and success both receive JSON, a state code and a message, and
 * success may throw JSONException.
 */
package com.weltenia.smarthome.network;

import org.json.JSONException;
import org.json.JSONObject;

public interface Callback {

    void onFailure(JSONObject json, int state, String msg);
    void onSuccess(JSONObject json, int state, String msg) throws JSONException;
    void onError();

}
