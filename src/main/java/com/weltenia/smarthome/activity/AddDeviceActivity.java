/*
 * Shows a pictured, step-by-step guide for adding one kind of device, then starts the screen that
 * carries out the pairing. The device kind arrives as an int extra that is compared against
 * Add_Device_TYPE ordinals. onInit stores it and onFindViews fills a PagerChangeFragment with
 * matching step texts and image ids, while the button hands off through enterAddDevice. The
 * gateway path needs the camera permission, which is requested through EasyPermissions. Its result
 * reaches onPermissionsGranted or onPermissionsDenied only because onRequestPermissionsResult
 * forwards it. onFindViews needs the layout and extras that onInit sets, so onInit must run first.
 */
package com.weltenia.smarthome.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.activity.AddDeviceDetailActivity.Add_Device_TYPE;
import com.weltenia.smarthome.fragment.PagerChangeFragment;
import com.weltenia.smarthome.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class AddDeviceActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private ActionBar mActionBar;
    private PagerChangeFragment mChangeFragment;
    private FrameLayout mFragmentContent;

    private Button mButton;


    /**
     * Value of the "type" extra. This screen never branches on it and only forwards it unchanged
     * as the "type" extra of AddDeviceDetailActivity.
     */
    private int mAddDeviceType;
    /**
     * Ordinal of an Add_Device_TYPE constant. It chooses both the guide content and the screen
     * started on click. A value matching no constant leaves the guide empty and starts nothing.
     */
    private int mDeviceType;


    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_adddevice);
        // A missing extra yields 0, which is compared like any other ordinal, so it selects
        // whichever Add_Device_TYPE constant is declared first.
        mDeviceType = getIntent().getIntExtra("deviceType", 0);
        mAddDeviceType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mActionBar = findViewById(R.id.actionbar);
        mFragmentContent = findViewById(R.id.fragment_content);
        mButton = findViewById(R.id.button);
        // The screen finishes as soon as the next step is launched, so pressing back from the next
        // screen skips this guide. For the gateway without camera permission, the request is made
        // and the screen stays until onPermissionsGranted launches the next step.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterAddDevice();
                if (mDeviceType != Add_Device_TYPE.ADD_GATEWAY.ordinal()
                        || EasyPermissions.hasPermissions(AddDeviceActivity.this, Manifest.permission.CAMERA)) {
                    finish();
                }
            }
        });
        // Created before the branches so each one can hand it titles and images before it is
        // attached at the end of this method.
        mChangeFragment = PagerChangeFragment.newInstance();

        // Each branch passes setTitles two lists of equal length, and step i's text is paired with
        // image i by position. For example, the UFO guide below has four texts and four images.
        if (mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO.ordinal()) {
            // 添加ufo
            mActionBar.setTitle(getString(R.string.ufo));
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_ufo_dot));
            titles.add(getString(R.string.add_step2_ufo_dot));
            titles.add(getString(R.string.add_step3_ufo_dot));
            titles.add(getString(R.string.add_step4_ufo_dot));
            List<Integer> image = new ArrayList<>();
            // getIdentifier resolves a resource by name and type at runtime and returns 0 when
            // none matches, so a renamed image or a wrong type string fails silently. Note that
            // the type varies within a guide: square3 below is a drawable while square and square2
            // are mipmaps.
            image.add(getResources().getIdentifier("ufo", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("ufo2", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("ufo3", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("ufo4", "mipmap", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles, image);

        } else if (mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_TWO.ordinal()) {
            // 添加平板
            mActionBar.setTitle(getString(R.string.square));
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_square_dot));
            titles.add(getString(R.string.add_step2_square_dot));
            titles.add(getString(R.string.add_step3_square_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("square", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square2", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square3", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles, image);

        } else if (mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE.ordinal()) {
            // 添加平板
            mActionBar.setTitle(getString(R.string.square));
            List<String> titles = new ArrayList<>();
            // When the app_channel string equals "squirrel", step 2 swaps its title and its image
            // together, so both lists stay at three entries and aligned.
            String channel=getString(R.string.app_channel);
            titles.add(getString(R.string.add_step1_square_dot));
            if(channel.equals("squirrel")){
              titles.add(getString(R.string.add_step2_square_squirrel));
            }else {
              titles.add(getString(R.string.add_step2_square_dot));
            }
            titles.add(getString(R.string.add_step3_square_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("square", "mipmap", getApplicationInfo().packageName));
            if(channel.equals("squirrel")){
              image.add(getResources().getIdentifier("guide_060", "mipmap", getApplicationInfo().packageName));
            }else {
              image.add(getResources().getIdentifier("square2", "mipmap", getApplicationInfo().packageName));
            }
            image.add(getResources().getIdentifier("square3", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles, image);

        } else if (mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_GATEWAY.ordinal()) {
            // 添加网关
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_gateway_dot));
            titles.add(getString(R.string.add_step2_gateway_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("gateway", "mipmap", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("gateway2", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles, image);
            // The title is set after setTitles here, unlike the device branches above; the order
            // does not matter because neither call reads the other.
            mActionBar.setTitle(R.string.gateway);
            // Only the gateway and plugin guides hide the action bar's submit view. Every other
            // type leaves it as the layout and ActionBar set it.
            mActionBar.getSumbitView().setVisibility(View.GONE);

        } else if (mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_PLUGIN.ordinal()) {
            // 添加外设
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_plugin_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("plugin", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles, image);
            mActionBar.setTitle(R.string.device_plugin);
            mActionBar.getSumbitView().setVisibility(View.GONE);

        } else if (mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEW.ordinal()) {
            // 添加新pad
            mActionBar.setTitle(getString(R.string.square));
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_square1_dot));
            titles.add(getString(R.string.add_step1_square_new1_dot));
            titles.add(getString(R.string.add_step2_square_new2_dot));
            List<Integer> image = new ArrayList<>();
            // Images are listed as square_new2_3, _2, _1. Pairing with the titles is by position,
            // so the suffixes do not follow the step order.
            image.add(getResources().getIdentifier("square_new2_3", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square_new2_2", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square_new2_1", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles, image);
        } else if (mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_SQUARE_NEWTWO.ordinal()) {
            // 添加新pad
            mActionBar.setTitle(getString(R.string.square));
            // Same content as the ADD_SQUARE_NEW guide, kept as a separate copy, so editing one
            // guide leaves the other unchanged.
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.add_step1_square1_dot));
            titles.add(getString(R.string.add_step1_square_new1_dot));
            titles.add(getString(R.string.add_step2_square_new2_dot));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("square_new2_3", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square_new2_2", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("square_new2_1", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles, image);
        } else if (mDeviceType == Add_Device_TYPE.ADD_PLUG.ordinal()) {//添加插座
            mActionBar.setTitle(getString(R.string.plug_device));
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.plug_addstep_text1));
            titles.add(getString(R.string.plug_addstep_text2));
            titles.add(getString(R.string.plug_addstep_text3));
            List<Integer> image = new ArrayList<>();
            image.add(getResources().getIdentifier("plug_image_1", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("plug_image_2", "drawable", getApplicationInfo().packageName));
            image.add(getResources().getIdentifier("plug_image_1", "drawable", getApplicationInfo().packageName));
            mChangeFragment.setTitles(titles, image);
        }

        // replace leaves this fragment as the only one in the container. If mDeviceType matched no
        // branch, the fragment is attached without setTitles ever having been called.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, mChangeFragment).commit();


    }

    /**
     * Like enterAddDevice for UFO and square, but it always sends "type" 0 instead of forwarding
     * mAddDeviceType. Any other device type starts nothing.
     */
    private void enterAddDeviceWithAP() {
        if (mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO.ordinal()) {
            Intent intent = new Intent();
            intent.setClass(this, AddDeviceDetailActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("deviceType", mDeviceType);
            startActivity(intent);
        } else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE.ordinal()) {
            Intent intent = new Intent();
            intent.setClass(this, AddDeviceDetailActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("deviceType", mDeviceType);
            startActivity(intent);
        }
    }


    /**
     * 进入相应配网页面
     */
    private void enterAddDevice() {
        // Most branches start AddDeviceDetailActivity with both extras forwarded, so the detail
        // screen receives the same pair this screen got. A device type matching no branch starts
        // nothing, yet the click handler still finishes this screen.
        if (mDeviceType == AddDeviceDetailActivity.Add_Device_TYPE.ADD_UFO.ordinal()) {
            Intent intent = new Intent();
            intent.setClass(this, AddDeviceDetailActivity.class);
            intent.putExtra("type", mAddDeviceType);
            intent.putExtra("deviceType", mDeviceType);
            startActivity(intent);
        } else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE.ordinal()) {
            Intent intent = new Intent();
            intent.setClass(this, AddDeviceDetailActivity.class);
            intent.putExtra("type", mAddDeviceType);
            intent.putExtra("deviceType", mDeviceType);
            startActivity(intent);
        } else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE_TWO.ordinal()) {
            Intent intent = new Intent();
            intent.setClass(this, AddDeviceDetailActivity.class);
            intent.putExtra("type", mAddDeviceType);
            intent.putExtra("deviceType", mDeviceType);
            startActivity(intent);
        } else if (mDeviceType == Add_Device_TYPE.ADD_GATEWAY.ordinal()) {
            // AddGateWayActivity is started directly only when CAMERA is already held. Otherwise
            // it is started later from onPermissionsGranted.
            String[] perms = {Manifest.permission.CAMERA};
            if (EasyPermissions.hasPermissions(this, perms)) {
                Intent intent = new Intent();
                intent.setClass(this, AddGateWayActivity.class);
                startActivity(intent);
            } else {
                // Request code 1010 is the only request this class issues. The result comes back
                // through onRequestPermissionsResult to the callbacks below.
                EasyPermissions.requestPermissions(this, "请求拍照功能", 1010, perms);
            }
        } else if (mDeviceType == Add_Device_TYPE.ADD_PLUGIN.ordinal()) {
            // The plugin screen receives no extras, unlike the detail screen.
            Intent intent = new Intent();
            intent.setClass(this, AddPluginActivity.class);
            startActivity(intent);
        } else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE_NEW.ordinal()) {
            Intent intent = new Intent();
            intent.setClass(this, AddDeviceDetailActivity.class);
            intent.putExtra("type", mAddDeviceType);
            intent.putExtra("deviceType", mDeviceType);
            startActivity(intent);
        } else if (mDeviceType == Add_Device_TYPE.ADD_SQUARE_NEWTWO.ordinal()) {
            Intent intent = new Intent();
            intent.setClass(this, AddDeviceDetailActivity.class);
            intent.putExtra("type", mAddDeviceType);
            intent.putExtra("deviceType", mDeviceType);
            startActivity(intent);
        } else if (mDeviceType == Add_Device_TYPE.ADD_PLUG.ordinal()) {
            Intent intent = new Intent();
            intent.setClass(this, AddDeviceDetailActivity.class);
            intent.putExtra("type", mAddDeviceType);
            intent.putExtra("deviceType", mDeviceType);
            startActivity(intent);
        }
    }

    /**
     * requestCode and perms are not checked. Because this class requests only the camera for the
     * gateway, any grant is treated as that one. It finishes this screen, as the click handler
     * does when the permission was already held.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Intent intent = new Intent();
        intent.setClass(this, AddGateWayActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial this screen stays open. The dialog's positive button opens the system
        // settings, and the negative button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage("需要开启拍照权限")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The action string and the "package:" URI open this app's details page in
                        // the system settings. Returning from there does not resume the flow; the
                        // user must press the button again.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding EasyPermissions never calls onPermissionsGranted or
        // onPermissionsDenied, so after a grant the user would be left on this guide.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
