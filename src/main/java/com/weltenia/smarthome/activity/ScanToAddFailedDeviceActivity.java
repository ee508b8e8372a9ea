/*
 * Scans a code through the CaptureActivity camera flow and, when it yields a 14-character serial,
 * registers the device. getMac asks the server for the MAC tied to that serial, and
 * bindSmartDevice posts that MAC with the stored user id, the current tag and the customer code to
 * bind it. On a successful bind the returned device is broadcast as BROADCAST_NEW_DEVICE_ADDED and
 * the screen closes. Server failures show an alert and request errors show a toast.
 */
package com.weltenia.smarthome.activity;

import android.content.Intent;
import android.widget.Toast;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.entity.Tag;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.StringUtils;
import com.zxing.activity.CaptureActivity;
import com.zxing.camera.CameraManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanToAddFailedDeviceActivity extends CaptureActivity{

    protected boolean mSmartDeviceOnline;
    private int queryCount = 0;
    private int queryMax = 40;
    
    @Override
    public void onDecoded(String resultString) {
    	// The camera is stopped and its driver closed as soon as any result arrives, whatever that
    	// result is.
    	CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
        // An empty result counts as a failed scan and closes the screen.
        if(resultString.equals("")){
            Toast.makeText(ScanToAddFailedDeviceActivity.this, R.string.scan_fail, Toast.LENGTH_SHORT).show();
            finish();
        }else{
            // Only 14-character codes are taken as serial numbers. Any other length shows a toast
            // and leaves the screen open, scanning again.
            if (resultString != null && resultString.length() == 14){
                getMac(resultString);
            }else{
                Toast.makeText(ScanToAddFailedDeviceActivity.this, R.string.invalid_mac, Toast.LENGTH_SHORT).show();
                restartPreviewAfterDelay(1000L);
            }
        }
    }
    
    /**
     * Posts to the UI thread because the Rest callbacks call it.
     */
    protected void toast(final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanToAddFailedDeviceActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    protected void getMac(String sn){
	     // The serial is appended to the path unchanged. The reply's data object is expected to
	     // carry a mac field.
	     Rest rest = new Rest("equipment/prdno/" + sn);
	     rest.get(new Callback() {
				@Override
				public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
					hideProgressDialog();
					toast(getString(R.string.pls_wait_for_add_device)); // the bind below tells whether it was added
					Log4j.i(rawJsonObj.toString());
					try {
			             JSONObject data = rawJsonObj.getJSONObject("data");
			             // Without mac the add fails. With it, the MAC is shown and the bind
			             // request follows.
			             if (data.has("mac")){
			            	 final String mac = data.getString("mac");
			            	 toast(mac);
			            	 bindSmartDevice(mac);
			             }else{
			            	 toast(getString(R.string.add_device_fail));
			             }
			        } catch (JSONException e) {
			            e.printStackTrace();
			        }
				}

				@Override
				public void onFailure(JSONObject rawJsonObj, int state, String msg) {
					Log4j.i(rawJsonObj.toString());
					hideProgressDialog();
					alert(msg);
				}
				
				@Override
				public void onError() {
					hideProgressDialog();
					Log4j.i("onError");
					toast(getString(R.string.add_device_fail));
				}
			});
    }
	
	protected void bindSmartDevice(String mac){
		Tag tag = getCurrentTag();
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		Rest rest = new Rest("equipment/bind");
		// The MAC is reformatted by splitMacWithLine, and slaveid is a fixed value. userid falls
		// back to an empty string when none is stored.
		rest.addParam("mac", StringUtils.splitMacWithLine(mac));
		rest.addParam("slaveid", "00-00");
		rest.addParam("userid", userid);
		rest.addParam("tagid", tag.getTagid() + "");
		rest.addParam("customercode", getString(R.string.customerid));
		rest.post(new Callback() {
			@Override
			public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
				hideProgressDialog();
				toast(getString(R.string.add_device_success));
				Log4j.i(rawJsonObj.toString());
				try {
		            // The data object is turned into a DeviceEntity and sent in the broadcast
		            // under the extra data. finish runs only if parsing succeeded.
		            String data = rawJsonObj.getJSONObject("data").toString();
		            DeviceEntity device = JsonUtil.jsonStringToObject(data, DeviceEntity.class);
		            // notify data changed
		            Intent intent = new Intent(Constants.BROADCAST_NEW_DEVICE_ADDED);
		            intent.putExtra("data", device);
		            sendBroadcast(intent);
		            finish();
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			}

			@Override
			public void onFailure(JSONObject rawJsonObj, int state, String msg) {
				Log4j.i(rawJsonObj.toString());
				hideProgressDialog();
				alert(msg);
			}
			
			@Override
			public void onError() {
				hideProgressDialog();
				Log4j.i("onError");
				toast(getString(R.string.add_device_fail));
			}
		});
	}
    
    /**
     * Rebuilds the selected tag from preferences. With nothing stored, it is tag id 0 with the all
     * label.
     */
    private Tag getCurrentTag(){
		int tagid = GlobalApplication.PREF_MANAGER.getInt("tagid", 0);
		String tagname = GlobalApplication.PREF_MANAGER.getString("tagname", getString(R.string.all));
		Tag tag = new Tag();
		tag.setTagid(tagid);
		tag.setTagname(tagname);		
		return tag;
	}
}
