package com.weltenia.smarthome.utils;

import android.content.Context;

/**
 * The list divider of the app: the support library's divider with the theme's listDivider
 * drawable; orientation 1 = vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * The support class accepts only HORIZONTAL (0) and VERTICAL (1) and throws on any other
     * orientation.
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
