/*
 * Lets the user rename a smart device and replace its picture, then posts the changes to the
 * server. onInitViews reads the "mac" and "slaveMac" extras, looks the device up in DeviceManager
 * and fills the name field and avatar from its entity. Tapping the avatar opens a dialog that
 * starts the camera or a gallery pick; onActivityResult stores the chosen file in avatarPath and
 * submits at once. The save button submits the current name with any stored avatarPath. On success
 * the returned entity replaces the device's, a status-change broadcast goes out and the picture is
 * reloaded.
 */
package com.weltenia.smarthome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.SDcardUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDeviceInfo extends BaseActivity implements OnClickListener {
    /**
     * Request codes let onActivityResult tell a camera result (100) from a gallery result (200).
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int PICK_IMAGE_ACTIVITY_REQUSET_CODE = 200;
    private ActionBar mActionBar;
    protected String mDeviceMac;
    /**
     * Path of the image to upload. It is null until a capture or pick succeeds and is never
     * cleared afterwards, so a later save sends the same file again.
     */
    private String avatarPath;
    protected String mSlaveMac;
    private EditText mNameTv;
    private ImageView mAvatarIv;
    private Button mSaveBtn;
    protected SmartDevice mDevice;
    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_change_deviceinfo);
    }
    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle("修改设备名称/头像");
        mNameTv = (EditText) findViewById(R.id.name);
        mAvatarIv = (ImageView) findViewById(R.id.avatar);
        mSaveBtn = (Button) findViewById(R.id.save);
        mAvatarIv.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }
    @Override
    protected void onInitViews() {
        super.onInitViews();
        mDeviceMac = getIntent().getStringExtra("mac");
        mSlaveMac =getIntent().getStringExtra("slaveMac") ;
        // The lookup key is both addresses with dashes stripped and joined, e.g. mac "AA-BB" and
        // slaveMac "00-01" give "AABB0001".
        String deviceKey = mDeviceMac.replace("-", "") + mSlaveMac.replace("-", "");
        mDevice = DeviceManager.getSmartDevice(deviceKey);
        // When no device is registered under that key, the name field and avatar are left blank.
        if(mDevice!=null){
            String oldName = mDevice.getDeviceEntity().getName();
            mNameTv.setText(oldName);
            loadPic();
        }
    }
    /**
     * Called at start and again after a successful submit, so it shows whatever url the current
     * entity holds. A null, empty or whitespace-only url falls back to the default drawable.
     */
    protected void loadPic() {
        String pic = mDevice.getDeviceEntity().getEquipmenturl();
        if (pic == null || TextUtils.isEmpty(pic.trim())) {
            Picasso.with(this).load(R.drawable.default_device_ufo_1).into(mAvatarIv);
        } else {
            Picasso.with(this).load(pic).into(mAvatarIv);
        }
    }
    @SuppressWarnings("deprecation")
    protected void popupWindow(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Position 0 starts the camera and position 1 the gallery pick. The third item falls to
        // the default branch, which starts nothing.
        builder.setItems(new CharSequence[]{"拍照","相册","取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                switch (pos) {
                    case 0:
                        capture();
                        dialog.dismiss();
                        break;
                    case 1:
                        pickPhotos();
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }
    protected void pickPhotos() {
        // Both work files are deleted before launching. This way, an existing temp file in
        // onActivityResult can only have been written by this run.
        File tmpFile = new File(Constants.DISH_TMP_FILE);
        if (tmpFile.exists()){
            tmpFile.delete();
        }
        File cropFile = new File(Constants.DISH_CROP_FILE);
        if (cropFile.exists())
            cropFile.delete();
        if (!SDcardUtil.sdcardExists()) {
            Toast.makeText(this, "无sd卡", Toast.LENGTH_SHORT).show();
        } else {
            Intent intentPick;
            try {
                // Asks for any openable image. The result comes back as a content URI with code
                // 200, and an exception while starting is only printed.
                intentPick = new Intent(Intent.ACTION_GET_CONTENT);
                intentPick.setType("image/*");
                intentPick.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intentPick, PICK_IMAGE_ACTIVITY_REQUSET_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    protected void capture() {
        File tmpFile = new File(Constants.DISH_TMP_FILE);
        if (tmpFile.exists()){
            tmpFile.delete();
        }
        File cropFile = new File(Constants.DISH_CROP_FILE);
        if (cropFile.exists())
            cropFile.delete();
        if (!SDcardUtil.sdcardExists()) {
            Toast.makeText(this, "无sd卡", Toast.LENGTH_SHORT).show();
        } else {
            // The camera is told to write the full image to the temp file. onActivityResult then
            // checks that file rather than reading the returned intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
    protected void submitDeviceInfo() {
        // An empty name is left out of the request, so the server receives only the id, plus the
        // file when avatarPath is set; postFile sends them together.
        String name = mNameTv.getText().toString();
        Rest rest = new Rest("equipment");
        rest.addParam("equipmentid", mDevice.getDeviceEntity().getEquipmentid());
        // The progress dialog is hidden by each of the three callbacks, whichever one the request
        // ends in.
        showProgressDialog("", "正在提交数据...");
        if (!TextUtils.isEmpty(name)) {
            rest.addParam("name", name);
        }
        if (avatarPath != null && !TextUtils.isEmpty(avatarPath)) {
            rest.addParam("file", new File(avatarPath));
        }
        rest.postFile(new Callback() {

            @Override
            public void onSuccess(JSONObject rawJsonObj, int state, String msg) {
                Log4j.e("post file = " + rawJsonObj);
                toast("修改设备信息成功");
                hideProgressDialog();
                try {
                    // The server's "data" object becomes the device's new entity, so the name and
                    // url shown afterwards are the server's. If parsing throws, the old entity
                    // stays and no broadcast is sent, although the success toast has already
                    // appeared.
                    DeviceEntity entity = JsonUtil.jsonStringToObject(rawJsonObj.getJSONObject("data").toString(), DeviceEntity.class);
                    mDevice.setDeviceEntity(entity);
                    notifySmartDeviceDataChanged();
                    loadPic();
                    mAvatarIv.postInvalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                Log4j.i(rawJsonObj.toString());
                toast("修改设备信息失败");
                hideProgressDialog();
            }

            @Override
            public void onError() {
                Log4j.i("onError");
                toast("修改设备信息失败");
                hideProgressDialog();
            }
        });
    }
    protected void notifySmartDeviceDataChanged() {
        // Receivers of "smartdevice.status.change" get the device's prdtype so they can refresh
        // the matching list.
        Intent intent = new Intent("smartdevice.status.change");
        intent.putExtra("type", mDevice.getDeviceEntity().getPrdtype());
        sendBroadcast(intent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                popupWindow();
                break;
            case R.id.save:
                submitDeviceInfo();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and leave avatarPath unchanged.
        if (resultCode == RESULT_OK) {
            Uri imageUri = null;
            File auxFile;
            switch (requestCode) {
                case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                    auxFile = new File(Constants.DISH_TMP_FILE);
                    // Since capture deleted this file before launching, its presence shows the
                    // camera saved a picture.
                    if (auxFile.exists()) {
                        avatarPath = Constants.DISH_TMP_FILE;
                        submitDeviceInfo();
                    } else {
                        Toast.makeText(this, "创建图片失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case PICK_IMAGE_ACTIVITY_REQUSET_CODE:
                    // A gallery result may come back with no intent or no data URI. In that case
                    // nothing happens.
                    if (data != null) {
                        imageUri = data.getData();
                    }
                    if (imageUri != null) {
                        // The content URI is resolved to a file path because the upload needs a
                        // File. The path is stored only once the file is there, so a missing file
                        // leaves avatarPath as it was for a later save.
                        String path = SDcardUtil.getAbsoluteFilePath(this, imageUri);
                        auxFile = path == null ? null : new File(path);
                        if (auxFile == null || !auxFile.exists()) {
                            Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else {
                            avatarPath = path;
                            submitDeviceInfo();
                        }
                    }
            }
        }
    }
}
