/*
 * Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting): a line chart view. It draws the
 * lines of its LineData scaled to the view, with the axis lines, the x labels under or over the
 * chart, value labels on the y axes, and the legend and description when they are set. It takes no
 * touches: the touch, drag and zoom settings change nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Everything is drawn in onDraw from the LineData; the setters only store a value and redraw, and
 * the axis and legend objects are read only at draw time, so changes made to them through the
 * getters show on the next redraw.
 */
public class LineChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    private static final int Y_LABEL_COUNT = 5;

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private LineData mData;
    private boolean mDrawBorders;
    private String mDescription = "Description";
    private String mNoDataTextDescription;
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * mDensity);
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
        invalidate();
    }

    public void setDescription(String desc) {
        mDescription = desc;
        invalidate();
    }

    public void setNoDataTextDescription(String desc) {
        mNoDataTextDescription = desc;
        invalidate();
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
        invalidate();
    }

    /** This chart takes no touches: the touch, drag and zoom settings change nothing. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(247, 189, 51));
        mPaint.setTextAlign(Paint.Align.CENTER);
        int count = mData == null ? 0 : count();
        if (count == 0) {
            float y = getHeight() / 2f;
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, y, mPaint);
            if (mNoDataTextDescription != null) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f, y + mPaint.getTextSize() * 1.5f, mPaint);
            }
            return;
        }

        // The y range: from zero (or the lowest value below it) to the highest value plus a tenth.
        float min = 0, max = 0;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        max += (max - min) * 0.1f;
        if (max == min) {
            max = min + 1;
        }

        float text = mPaint.getTextSize();
        float widest = 0;
        for (String x : mData.getXVals()) {
            widest = Math.max(widest, mPaint.measureText(x));
        }
        // Room at the sides for the y labels and for half of the first and last x label.
        float side = Math.max(mPaint.measureText(label(max)) + 8 * mDensity, widest / 2 + 6 * mDensity);
        float legendHeight = mLegend.isEnabled() ? text * 2 : 0;
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF content = new RectF(side, text + (xBottom ? 8 * mDensity : text * 2),
                getWidth() - side, getHeight() - legendHeight - (xBottom ? text * 2 : 8 * mDensity));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(content, mPaint);
        }

        // Grid lines and value labels of the y axes.
        mPaint.setStrokeWidth(mDensity);
        // Both y axes get the same five labels over one range taken from all data sets, whereas in
        // MPAndroidChart each axis scales to the data sets that depend on it.
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float val = min + (max - min) * i / (Y_LABEL_COUNT - 1);
            float y = content.bottom - content.height() * i / (Y_LABEL_COUNT - 1);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(mAxisLeft.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, mPaint);
            }
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(val), content.left - 4 * mDensity, y + text / 3, mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label(val), content.right + 4 * mDensity, y + text / 3, mPaint);
        }
        if (mAxisRight.isDrawGridLinesEnabled()) {
            mPaint.setColor(mAxisRight.getGridColor());
            for (int i = 0; i < Y_LABEL_COUNT; i++) {
                float y = content.bottom - content.height() * i / (Y_LABEL_COUNT - 1);
                canvas.drawLine(content.left, y, content.right, y, mPaint);
            }
        }

        // Grid lines and labels of the x axis; labels that would overlap are skipped.
        int step = (int) Math.ceil((widest + 4 * mDensity) * count / content.width());
        step = Math.max(step, 1);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float x = xPos(content, i, count);
            // Vertical grid lines are always gray here, whereas MPAndroidChart draws them in the x
            // axis's grid color.
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            }
            if (i % step == 0 && i < mData.getXVals().size()) {
                mPaint.setColor(Color.BLACK);
                float y = xBottom ? content.bottom + text * 1.5f : content.top - text / 2;
                canvas.drawText(mData.getXVals().get(i), x, y, mPaint);
            }
        }

        // Axis lines.
        mPaint.setColor(Color.GRAY);
        // The axis lines are always drawn and always gray, where MPAndroidChart takes both whether
        // to draw them and their color from each axis.
        float xAxisY = xBottom ? content.bottom : content.top;
        canvas.drawLine(content.left, xAxisY, content.right, xAxisY, mPaint);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, mPaint);
        canvas.drawLine(content.right, content.top, content.right, content.bottom, mPaint);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(content, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }

        // The lines, their circles and values.
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float x = xPos(content, e.getXIndex(), count);
                float y = yPos(content, e.getVal(), min, max);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            // Each data set is drawn as straight segments in entry order, with no fill; this stub
            // reads no cubic or fill setting, both of which MPAndroidChart's LineDataSet offers.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getYVals()) {
                float x = xPos(content, e.getXIndex(), count);
                float y = yPos(content, e.getVal(), min, max);
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleSize() * mDensity, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(Color.BLACK);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label(e.getVal()), x, y - set.getCircleSize() * mDensity - 2 * mDensity, mPaint);
                }
            }
        }

        // Legend at the bottom left, description at the bottom right.
        if (mLegend.isEnabled()) {
            float formSize = mLegend.getFormSize() * mDensity;
            float x = content.left;
            float y = getHeight() - text;
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (LineDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(x + formSize / 2, y - formSize / 2, formSize / 2, mPaint);
                } else if (mLegend.getForm() == Legend.LegendForm.LINE) {
                    mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
                    canvas.drawLine(x, y - formSize / 2, x + formSize, y - formSize / 2, mPaint);
                } else {
                    canvas.drawRect(x, y - formSize, x + formSize, y, mPaint);
                }
                x += formSize + 4 * mDensity;
                mPaint.setColor(mLegend.getTextColor());
                String name = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(name, x, y, mPaint);
                x += mPaint.measureText(name) + 8 * mDensity;
            }
        }
        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - 4 * mDensity, getHeight() - 4 * mDensity, mPaint);
        }
    }

    /** The number of x positions: the x labels, or more when an entry lies beyond them. */
    private int count() {
        int count = mData.getXVals().size();
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    private static float xPos(RectF content, int index, int count) {
        if (count <= 1) {
            return content.centerX();
        }
        return content.left + content.width() * index / (count - 1);
    }

    private static float yPos(RectF content, float val, float min, float max) {
        return content.bottom - content.height() * (val - min) / (max - min);
    }

    private static String label(float val) {
        if (val == (int) val) {
            return String.valueOf((int) val);
        }
        return String.format(java.util.Locale.US, "%.1f", val);
    }
}
