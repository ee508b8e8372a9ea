package com.weltenia.smarthome.utils;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;

import org.json.JSONObject;

/**
 * Uploads the operation log of a device (log/equipment/action). action: "1" power, "3" mode,
 * "4" child lock; data is the new value (see Utils.getModeData). Nothing waits for the answer.
 */
public class LogPostUtil {

    public static void Post(String userid, String equipmentid, String action, String data) {
        Rest rest = new Rest("log/equipment/action");
        // These keys are the ones the server reads. The action codes must match those
        // Utils.getMode and getModeData decode.
        rest.addParam("userId", userid);
        rest.addParam("equipmentId", equipmentid);
        rest.addParam("action", action);
        rest.addParam("data", data);
        // The request is not awaited: success does nothing and failures are only logged, so a lost
        // entry is never sent again.
        rest.post(new Callback() {
            @Override
            public void onSuccess(JSONObject json, int state, String msg) {
            }

            @Override
            public void onFailure(JSONObject json, int state, String msg) {
                Log4j.i("log post failed: " + msg);
            }

            @Override
            public void onError() {
                Log4j.i("log post error");
            }
        });
    }
}
