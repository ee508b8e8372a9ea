package com.weltenia.smarthome.listener;

import android.app.Activity;
import android.widget.Toast;

import com.weltenia.api.util.Log4j;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

/**
 * Share callback that tells the user how a share ended. The activity is held weakly, so a share
 * that ends after the screen is gone shows nothing.
 */
public class CustomShareListener implements UMShareListener {

    private final WeakReference<Activity> mActivity;

    public CustomShareListener(Activity activity) {
        // Held weakly, so a share still running does not keep a closed activity alive.
        mActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        show(platform + " 分享成功啦");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        show(platform + " 分享失败啦");
        // The throwable may be null; only its message is logged.
        if (t != null) {
            Log4j.e("分享失败啦:" + t.getMessage());
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        show(platform + " 分享取消了");
    }

    private void show(String text) {
        Activity activity = mActivity.get();
        // The activity is gone after garbage collection; the toast is then skipped.
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
