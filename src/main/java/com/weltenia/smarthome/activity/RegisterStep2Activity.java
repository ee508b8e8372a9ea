/*
 * A signed-in user completes a nickname, a region and an avatar here before reaching the main
 * menu. onFindViews prefills the fields from the cached login user. The city field opens a
 * CityPicker whose six-string result supplies three area values and a display address. The avatar
 * comes from the camera or from storage, and onActivityResult uploads it at once through
 * setUserAvatar, apart from the save button. Saving checks the fields and the agreement box, PUTs
 * the profile, caches the returned User in GlobalApplication and opens SlideMenuActivity. Coming
 * back from RegisterAgreement with RESULT_OK ticks the agreement box.
 */
package com.weltenia.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.config.Constants;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.CityPicker;
import com.weltenia.smarthome.utils.JsonUtil;
import com.weltenia.smarthome.utils.SDcardUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Activity extends BaseActivity implements View.OnClickListener {

	private ImageView mAvatarView;
	private EditText mNickView;
	private TextView mLocView,mMobileView;
	private CheckBox mAgreeCheck;
	private Button mSubmitBtn;
	private TextView mAgreement;
	
	/**
	 * Sent as area1 to area3; an empty mAddr1 means no region is chosen and blocks saving.
	 */
	private String mAddr1 = "";
	private String mAddr2 = "";
	private String mAddr3 = "";
	/**
	 * Request code for RegisterAgreement; onActivityResult also handles 100 for the gallery and
	 * 200 for the camera.
	 */
	public static final int REQUST_AGREE = 400;
	/**
	 * Path of the image most recently passed to setUserAvatar.
	 */
	private String avatarPath;
	private String province,city;
	
	@Override
	protected void onInit() {
		super.onInit();
		setContentView(R.layout.activity_register_step2);
		setTitle(getString(R.string.improve_myinfo));
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();	
	}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		mAvatarView = (ImageView)findViewById(R.id.avatar);
		mNickView = (EditText)findViewById(R.id.nick);
		mMobileView = (TextView)findViewById(R.id.mobile);
		mLocView = (TextView)findViewById(R.id.city);
		mSubmitBtn = (Button)findViewById(R.id.save);
		mSubmitBtn.setOnClickListener(this);
		mAgreeCheck = (CheckBox)findViewById(R.id.agreement);
		mAgreement = (TextView)findViewById(R.id.agreement_item);
		
		mAgreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterStep2Activity.this,RegisterAgreement.class);
				// Started for a result so that onActivityResult can tick mAgreeCheck;
				// RegisterAgreement sets RESULT_OK on setup.
				startActivityForResult(intent, REQUST_AGREE, null);
				
			}
		});
		
		final ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
		// The action bar's back button is rebound to open LoginActivity, and this screen is not
		// finished here.
		final View back = actionbar.findViewById(R.id.back_action);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterStep2Activity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
		
		mAvatarView.setOnClickListener(this);
		mLocView.setOnClickListener(this);

		province=GlobalApplication.getInstance().PREF_MANAGER
				.getString("province", "");
		city=GlobalApplication.getInstance().PREF_MANAGER.getString("city", "");

		// Prefilling happens only when a login user is cached; otherwise the fields keep their
		// layout contents.
		User user = GlobalApplication.getInstance().getLoginUser();
		if (user != null) {
			mMobileView.setText(user.getUsername());
			if(TextUtils.isEmpty(user.getNickname())){
				mNickView.setText(user.getNickname());
			}else{
				mNickView.setText(URLDecoder.decode(user.getNickname()));
			}
			if (!TextUtils.isEmpty(user.getPicurl())) {
				Picasso.with(this).load(user.getPicurl()).into(mAvatarView);
			}
			// Region fields are restored only when area1 is non-empty. The appended "" turns each
			// area value into a String, so a restored region lets the user save without picking
			// again.
			if(!TextUtils.isEmpty(user.getArea1())){
				if(TextUtils.isEmpty(user.getAddress())){
					mLocView.setText(user.getAddress());
				}else{
					mLocView.setText(URLDecoder.decode(user.getAddress()));
				}
				
				mAddr1 = user.getArea1()+"";
				mAddr2 = user.getArea2()+"";
				mAddr3 = user.getArea3()+"";
			}
		}
		
    }
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.avatar:
			popupWindow();
			break;
		case R.id.save:
			submitAccountInfo();
			break;
		case R.id.city:
            		CityPicker citypicker = new CityPicker(this);

            		com.weltenia.api.util.Callback callback = new com.weltenia.api.util.Callback() {
				@Override
				public void onSuccess(Object result) {
					// The result is read as six strings: even indexes go to mAddr1 to mAddr3, and
					// odd indexes are joined with no separator for display, so {a,"X",b,"Y",c,"Z"}
					// shows XYZ.
					String[] addr = (String[]) result;
					// Switches the text to black once a real region has been chosen.
					mLocView.setTextColor(getResources().getColor(R.color.black));
					mLocView.setText(addr[1] + addr[3] + addr[5]);
					mAddr1 = addr[0];
					mAddr2 = addr[2];
					mAddr3 = addr[4];
				}
				@Override
				public void onFail(Object result) {
				}
			};
            		citypicker.showCity(v, this, callback);
			break;
		}
	}
	
	protected void submitAccountInfo(){
		String nick = mNickView.getText().toString().trim();
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
		
		// Checks run in order and stop at the first failure, each shown with alert rather than
		// toast.
		if(TextUtils.isEmpty(nick)){
			alert(getString(R.string.pls_input_legal_name_empty));
		}else if(nick.contains(" ")){
			alert(getString(R.string.pls_input_legal_name));
		}else if(nick.getBytes().length > 15){
			alert(getString(R.string.content_is_too_long2));
		}else if(mAddr1.isEmpty()){
			alert(getString(R.string.pls_input_address));
		}else if(!mAgreeCheck.isChecked()){
			alert(getString(R.string.read_agreement));
		}else{
			Rest rest = new Rest("user");
			rest.addParam("userid", userid);
			rest.addParam("nickname", nick);
			showProgressDialog("",getString(R.string.submiting));
			
			rest.addParam("area1", mAddr1);
			rest.addParam("area2", mAddr2);
			rest.addParam("area3", mAddr3);
			// The address sent is the displayed text, either the prefilled address or the picker's
			// joined names.
			rest.addParam("address", mLocView.getText().toString());
			
			rest.put(new Callback() {
				@Override
				public void onSuccess(JSONObject rawJsonObj, int errCode, String errMsg) {
					toast(getString(R.string.modify_infos_success));
					try {
						// data is parsed into a User and cached globally; a parse error is only
						// printed, and navigation still happens.
						JSONObject userObj = rawJsonObj.getJSONObject("data");
						User user = JsonUtil.jsonStringToObject(userObj.toString(), User.class);
						GlobalApplication.getInstance().setUser(user);
					} catch (JSONException e) {
						e.printStackTrace();
					}       
					// Success does not hide the progress dialog, because the activity finishes
					// right after.
					launch(RegisterStep2Activity.this, SlideMenuActivity.class,null);
					finish();
				}
				
				@Override
				public void onFailure(JSONObject rawJsonObj, int errCode, String errMsg) {
					Log4j.i(rawJsonObj.toString());
					toast(errMsg);
					hideProgressDialog();
				}
				
				@Override
				public void onError() {
					toast(getString(R.string.modify_infos_fail));
					hideProgressDialog();
				}
			});
		}
	}
	
	protected void popupWindow(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item positions are 0 for camera, 1 for gallery and 2 for cancel; position 2 has no case
        // below.
        builder.setItems(new CharSequence[] {getString(R.string.capture), getString(R.string.album),
                getString(R.string.cancel) }, new DialogInterface.OnClickListener() {
            @Override
				public void onClick(DialogInterface dialog, int pos) {
                switch (pos) {
                case 0: {
                    capture();
                    dialog.dismiss();
                }
                    break;
                case 1:
                    pickPhotos();
                    dialog.dismiss();
                    break;
                }
            }
        });
        builder.show();
    }
	
	protected void pickPhotos() {
        // Both scratch files are cleared before a new pick, just as in capture.
        File tmpFile = new File(Constants.DISH_TMP_FILE);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        File cropFile = new File(Constants.DISH_CROP_FILE);
        if (cropFile.exists()) {
            cropFile.delete();
        }
        if (!SDcardUtil.sdcardExists()) {
            Toast.makeText(this, R.string.warning_no_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            try {
                Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
                intentPick.setType("image/*"); 
                intentPick.addCategory(Intent.CATEGORY_OPENABLE);
                // The result arrives in onActivityResult as request code 100.
                startActivityForResult(intentPick, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	protected void capture() {
        // Deleting the tmp file first matters: case 200 in onActivityResult treats its existence
        // as proof that the camera wrote a new photo.
        File tmpFile = new File(Constants.DISH_TMP_FILE);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        File cropFile = new File(Constants.DISH_CROP_FILE);
        if (cropFile.exists()) {
            cropFile.delete();
        }
        if (!SDcardUtil.sdcardExists()) {
            Toast.makeText(this, R.string.warning_no_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // The camera is told to write into DISH_TMP_FILE, so case 200 reads that file rather
            // than the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            startActivityForResult(intent, 200);
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored for every request
        // code.
        if (resultCode == RESULT_OK) {
            Uri imageUri;
            File auxFile;
            switch (requestCode) {
                case 100:
                    imageUri = null;
                    if (data != null) {
                        imageUri = data.getData(); 
                    }
                    if (imageUri != null) {
                    	// The content Uri is resolved to a file path; if nothing exists there, the
                    	// user is asked to pick again and nothing is uploaded.
                    	avatarPath = SDcardUtil.getAbsoluteFilePath(this, imageUri);
                        auxFile = new File(avatarPath);
                        if (!auxFile.exists()) {
                            Toast.makeText(this, R.string.pls_select_pic_again, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        setUserAvatar(avatarPath);
                    }
                    break;
                case 200:
                    auxFile = new File(Constants.DISH_TMP_FILE);
                    if (!auxFile.exists()) {
                        Toast.makeText(this, R.string.instance_bitmap_fail, Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                    	avatarPath = Constants.DISH_TMP_FILE;
                    	setUserAvatar(avatarPath);
                    }
                    break;
                case REQUST_AGREE:
                	mAgreeCheck.setChecked(true);
                	
                	break;
            }
        }
    }
    
	
	/**
	 * Sends the file under "image" together with the stored userid through postFile, with no
	 * progress dialog. On success the first element of the data array supplies the new url, which
	 * is stored on the cached user and loaded into mAvatarView. Failures only toast, and the
	 * cached user keeps its old picture.
	 */
	protected void setUserAvatar(String value){
		String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
        Rest rest = new Rest("user/upload");
        rest.addParam("userid", userid);
        rest.addParam("image", new File(value));
        rest.postFile(new Callback() {
            @Override
            public void onSuccess(JSONObject rawJsonObj, int errCode, String errMsg) {
                toast(getString(R.string.modify_infos_success));
                try {
                    JSONArray arrayObj = rawJsonObj.getJSONArray("data");
                    String url = arrayObj.getJSONObject(0).getString("url");
                    User user = GlobalApplication.getInstance().getLoginUser();
                    if (user != null) {
                        user.setPicurl(url);
                        GlobalApplication.getInstance().setUser(user);
                        if (url != null && !TextUtils.isEmpty(url)) {
                        	Picasso.with(RegisterStep2Activity.this).load(url).into(mAvatarView);
                        	mAvatarView.postInvalidate();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } 
            }

            @Override
            public void onFailure(JSONObject rawJsonObj, int errCode, String errMsg) {
                Log4j.i(rawJsonObj.toString());
                toast(getString(R.string.modify_infos_fail));
            }

            @Override
            public void onError() {
                Log4j.i("onError");
                toast(getString(R.string.modify_infos_fail));
            }
        });
	}
	
	
}
