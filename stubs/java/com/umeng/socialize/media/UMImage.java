/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): a share thumbnail from a resource.
 * Nothing is shared here, so it keeps nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
