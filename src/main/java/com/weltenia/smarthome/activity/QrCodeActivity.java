/*
 * Shows a QR code built from the stored user name and offers to save it or to open the scanner.
 * onFindViews wires the buttons and turns on the image view's drawing cache. onInitViews then
 * generates the code through showQRcode, which stores it in mBitmap. The save button uses mBitmap
 * only as a sign that a code was made, and saves a fresh copy of what the image view draws.
 */
package com.weltenia.smarthome.activity;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.weltenia.smarthome.BaseActivity;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;
import com.weltenia.smarthome.utils.BitmapUtil;
import com.weltenia.smarthome.utils.ImageUtil;

/**
 * 二维码界面
 */
public class QrCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mCodeIv;
    private Button mSaveBtn;
    private Bitmap mBitmap;
    private Button mScan;

    @Override
    protected void onInit() {
        super.onInit();
        setContentView(R.layout.activity_qrcode);
        setTitle(getString(R.string.my_code));
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        mCodeIv = (ImageView) findViewById(R.id.code);
        // The save handler copies this drawing cache, so it has to be on before saving.
        mCodeIv.setDrawingCacheEnabled(true);
        mSaveBtn = (Button) findViewById(R.id.save);
        mScan = (Button) findViewById(R.id.scan);
        mSaveBtn.setOnClickListener(this);
        mScan.setOnClickListener(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        showQRcode();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:// 保存图片到手机
                if (mBitmap != null) {
                    // A copy of the view's drawn pixels replaces the generated bitmap. Only the SD
                    // card result decides which toast appears; the camera save result is not
                    // checked.
                    mBitmap = Bitmap.createBitmap(mCodeIv.getDrawingCache());
                    boolean saved = ImageUtil.saveImageToSdcard(mBitmap,
                            QrCodeActivity.this);
                    ImageUtil.saveImageToCamera(mBitmap, QrCodeActivity.this);
                    toast(getString(saved ? R.string.image_save_success
                            : R.string.image_save_fail));
                }
                break;
            case R.id.scan:// 扫一扫
                launch(QrCodeActivity.this, ScanCodeActivity.class, null);
                break;
        }
    }


    /**
     * 生成此用户的二维码
     */
    private void showQRcode() {

        String username = GlobalApplication.getInstance().PREF_MANAGER
                .getString("username", "");
        String customerid = getResources().getString(R.string.customerid);
        StringBuilder contentBuild = new StringBuilder();
        // The content is the user name and the customerid string joined by a comma; with no stored
        // name it starts with the comma.
        contentBuild.append(username);
        contentBuild.append(",");
        contentBuild.append(customerid);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        // The code is sized to the screen width in pixels. If encoding throws, mBitmap stays null,
        // the image is left empty and the save button does nothing.
        try {
            mBitmap = BitmapUtil.createQRCode(contentBuild.toString(),
                    mScreenWidth);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (mBitmap != null) {
            mCodeIv.setImageBitmap(mBitmap);
        }
    }


}
