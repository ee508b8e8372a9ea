/*
 * Collects a feedback form made of a question category picked from a list, free text and up to
 * five photos, then posts it as a multipart request to "user/feedback". Photo paths live in
 * dataList, which always ends with a null entry that the grid shows as the add slot. New paths are
 * inserted at the front by onActivityResult, so the null entry stays last. Tapping the add slot
 * checks the camera permission through EasyPermissions, whose result comes back through
 * onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied. Both picker setups
 * write the shared mCurrentText, which the ok buttons copy into the category label.
 */
package com.weltenia.smarthome.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.adapter.UploadImageAdapter;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.ImageUtil;
import com.weltenia.smarthome.widget.ActionBar;
import com.weltenia.smarthome.widget.EasyPickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private ActionBar mActionBar;

    protected EditText mFeedTv;//意见和建议

    /**
     * Holds photo paths followed by one trailing null entry for the add slot. With two photos it
     * reads [path2, path1, null], so its size is always the photo count plus one.
     */
    private LinkedList<String> dataList = new LinkedList<String>();

    private UploadImageAdapter adapter;

    private GridView mGrid;


    /**
     * 点击监听
     */
    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null entry at position 5 means five photos already come before the add slot, so
            // the limit is reached and no picture dialog opens.
            if (parent.getItemAtPosition(position) == null && position == 5) {
                toast(getString(R.string.over_image_limit));
            } else if (parent.getItemAtPosition(position) == null) {
                String[] perms = {Manifest.permission.CAMERA};
                //先检测权限
                if (EasyPermissions.hasPermissions(FeedbackActivity.this, perms)) {
                    // Already have permission, do the thing
                    showPictureDialog();
                } else {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(FeedbackActivity.this, "请求拍照功能", 1010, perms);
                }
            }
        }
    };

    /**
     * 长按点击监听
     */
    private AdapterView.OnItemLongClickListener mItemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
            // The dialog has a single delete entry, so index 0 is the only choice that acts.
            // Dismissing the dialog leaves the list unchanged.
            builder.setItems(new String[]{getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            deleteItem(parent, position);
                            break;
                    }
                }
            });
            builder.create().show();
            return true;
        }
    };

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.suggest_and_feedback);
        mActionBar.getSumbitView().setText(R.string.record_list);
        mActionBar.getSumbitView().setOnClickListener(this);//设置点击监听

        mFeedTv = (EditText) findViewById(R.id.feed);
        mBt_update = (Button) findViewById(R.id.bt_update);
        mBt_update.setOnClickListener(this);

        mQuestion_text = (TextView) findViewById(R.id.question_text);
        //选择问题类型
        mQuestion_text.setOnClickListener(this);

        mGrid = (GridView) findViewById(R.id.grid_upload_pictures);
        // Adds the add-slot entry before the adapter is built, so an empty form still shows one
        // tappable cell.
        dataList.addLast(null);
        adapter = new UploadImageAdapter(this, dataList);
        mGrid.setAdapter(adapter);
        mGrid.setOnItemClickListener(mItemClick);
        mGrid.setOnItemLongClickListener(mItemLongClick);
        // The column width is given in pixels, not dp.
        mGrid.setColumnWidth(150);
        setUpDialog();
        setUpBottomSheet();
        setUpPickerView();

    }



    private AlertDialog mAlertDialog;

    /**
     * Builds the bottom-aligned category dialog that onClick shows when the question label is
     * tapped.
     */
    private void setUpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dialog, null, false);
        builder.setView(view);
        // With cancelable set to false, back presses and outside taps do not close the dialog, so
        // only its cancel and ok buttons dismiss it.
        builder.setCancelable(false);
        setUpPickerView(view);

        mAlertDialog = builder.create();
        mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * 初始化DIALOG界面
     */
    private void setUpPickerView(View view) {

        // Views are looked up inside the inflated dialog layout, not the activity layout, so this
        // picker and its buttons are separate from the bottom sheet's.
        final EasyPickerView picker = (EasyPickerView) view.findViewById(R.id.qustion_picker);
        final ArrayList<String> list = new ArrayList<>();
        list.add("配网相关");
        list.add("硬件设备");
        list.add("APP使用");
        list.add("建议反馈");
        list.add("其他问题");
        picker.setDataList(list);

        picker.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int curIndex) {
            }

            @Override
            public void onScrollFinished(int curIndex) {
                // mCurrentText is only set when a scroll finishes. Pressing ok before any scroll
                // sets the label to whatever mCurrentText held before.
                mCurrentText = list.get(curIndex);
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        // Copies the last finished scroll choice into the label. If no scroll has finished yet,
        // mCurrentText may still be null.
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuestion_text.setText(mCurrentText);
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * 初始化BOTTOMSHEET界面
     */
    private void setUpPickerView() {

        // Wires the picker and buttons inside the activity's bottom sheet. These ids are looked up
        // in the activity layout, and the result goes into the same mCurrentText as the dialog.
        final EasyPickerView picker = (EasyPickerView) findViewById(R.id.qustion_picker);
        final ArrayList<String> list = new ArrayList<>();
        list.add("配网相关");
        list.add("硬件设备");
        list.add("APP使用");
        list.add("建议反馈");
        list.add("其他问题");
        picker.setDataList(list);

        picker.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int curIndex) {
            }

            @Override
            public void onScrollFinished(int curIndex) {
                mCurrentText = list.get(curIndex);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomSheet();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuestion_text.setText(mCurrentText);
                hideBottomSheet();
            }
        });
    }

    private TextView mQuestion_text;
    private String mCurrentText;
    private BottomSheetBehavior mBehavior;
    private Button mBt_update;


    /**
     * Starts the bottom sheet hidden, so it only appears once its state is set to expanded.
     */
    private void setUpBottomSheet() {
        View layout = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(layout);
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The category label opens the dialog, not the bottom sheet.
            case R.id.question_text:
                mAlertDialog.show();
                break;
            case R.id.bt_update:
                updateData();
                break;
            // Opens MessageActivity with type 1 in its bundle.
            case R.id.submit_action://消息列表
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                MessageActivity.launch(FeedbackActivity.this, MessageActivity.class, bundle);
                break;
        }
    }

    /**
     * 展示BottomSheet
     */
    private void showBottomSheet() {
        // Toggles the sheet: it hides the sheet when expanded and expands it from any other state.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            //隐藏
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            //展开
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * 隐藏BottomSheet
     */
    private void hideBottomSheet() {
        // Acts only when the sheet is expanded. Collapsed or hidden states are left as they are.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            //隐藏
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * 删除图片
     */
    private void deleteItem(AdapterView<?> parent, int position) {
        // Skips the null add slot, so the trailing null entry can never be removed.
        if (parent.getItemAtPosition(position) != null) {
            // Removes by value, so if the same path was added twice, the first equal entry is
            // removed.
            dataList.remove(parent.getItemAtPosition(position));
            //notify
            adapter.update(dataList);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 300 is the only result handled here. A cancelled pick adds nothing.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {


            String path;

            // A returned content URI means the picture came from the gallery. The MediaStore query
            // only tests whether the URI can be resolved.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

                // When the query yields no cursor, ImageUtil.getUri derives another URI from the
                // intent before the file path is resolved.
                if (cursor == null) {
                    uri = ImageUtil.getUri(this, data);
                } else {
                    cursor.close();
                }
                path = ImageUtil.getFilePathByFileUri(this, uri);
            } else {
                // When no URI comes back, the path held in mImagePath is used.
                path = mImagePath;
            }
            // Inserting at the front keeps the null add slot last, which the click and upload code
            // rely on.
            dataList.addFirst(path);
            //notify
            adapter.update(dataList);

        }
    }

    /**
     * 提交数据
     */
    private void updateData() {
        // Joins category and text with "#". For example, "APP使用" and "crash" gives "APP使用#crash".
        String text = mQuestion_text.getText().toString().trim() + "#" + mFeedTv.getText().toString().trim();

        // Only the free text is required. An empty category label still gets sent, as a leading
        // "#".
        if (TextUtils.isEmpty(mFeedTv.getText().toString().trim())) {
            toast(getString(R.string.pls_input_feedback_content));
        } else {
            showProgressDialog("", getString(R.string.submiting));
            //拿到保存的userId
            String userid = GlobalApplication.getInstance().PREF_MANAGER.getString("userid", "");
            Rest rest = new Rest("user/feedback");
            rest.addParam("userid", userid);
            rest.addParam("content", text);
            rest.addParam("customercode", getString(R.string.customerid));//添加客户号
            int i = 0;
            for (String data : dataList) {
                // The counter only advances when a file is added. With [a, b, null], the size is
                // 3, so a becomes file0, b becomes file1, and the last (null) entry fails 2 < 2
                // and is skipped.
                if (i < dataList.size() - 1) {
                    rest.addParam("file" + (i++), new File(data));
                }
            }
            // Each of the three outcomes closes the progress dialog opened before the request.
            rest.postFile(new Callback() {
                @Override
                public void onSuccess(JSONObject rawJsonObj, int state, String msg) {

                    toast(getString(R.string.feedback_success));

                    hideProgressDialog();
                }

                @Override
                public void onFailure(JSONObject rawJsonObj, int state, String msg) {
                    Log4j.i(rawJsonObj.toString());
                    toast(msg);
                    hideProgressDialog();
                }

                @Override
                public void onError() {
                    hideProgressDialog();
                    toast(getString(R.string.feedback_fail));
                }
            });



        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showPictureDialog();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a denial, offers a shortcut to this app's system settings page so the camera
        // permission can be enabled by hand.
        new AlertDialog.Builder(this).setMessage("需要开启拍照权限")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant result so EasyPermissions calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so nothing is done.
        if (activity.getCurrentFocus() != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 更改屏幕的透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, including all of its content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
