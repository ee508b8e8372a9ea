/*
 * Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting): a y axis of a chart.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis {

    private boolean mDrawGridLines = true;
    private int mGridColor = Color.GRAY;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }
}
