/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): no share platform is reachable here, so
 * the share board never opens and no listener is called.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        return this;
    }

    /** Would show the share board; inert here. */
    public void open(ShareBoardConfig config) {
    }
}
