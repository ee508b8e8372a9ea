/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the screen that receives Weibo's share
 * callback. Weibo never calls back here, so it is a plain activity.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
