/*
 * Draws a ring of set points around a 24-hour dial. setEntityList filters and sorts the points by
 * hour, then asks for a redraw. onDraw paints the grey track, the hour ticks and labels, one
 * coloured arc from each point to the next, and then the dots and temperature labels on top.
 * Positions come from angleOf and colours from colorOf.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.weltenia.smarthome.entity.DataElcEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The day's temperature program as a 24-hour dial: 0 h at the top, clockwise. Each set point
 * (hour, °C) starts an arc that lasts until the next set point (the last one runs round to the
 * first), coloured from blue (cool) to red (warm), with a dot and its temperature at the start.
 */
public class CircleChartView extends View {

    /**
     * Temperatures at or below COLD get the cold colour and those at or above WARM get the warm
     * colour, because colorOf clamps to this range.
     */
    private static final float COLD = 10f;
    private static final float WARM = 30f;

    /**
     * setEntityList keeps it sorted by hour, and onDraw relies on that to pair each point with the
     * next.
     */
    private final List<DataElcEntity> mEntities = new ArrayList<>();
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mDp;

    public CircleChartView(Context context) {
        this(context, null);
    }

    public CircleChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(12 * mDp);
        mTrackPaint.setColor(Color.parseColor("#E6E6E6"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(12 * mDp);
        mTickPaint.setStrokeWidth(1 * mDp);
        mTickPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(11 * mDp);
        mTextPaint.setColor(Color.DKGRAY);
    }

    /**
     * Sets the program points (time = hour of the day, temp = °C) and redraws. Entries made for
     * unset slots carry no temperature (0) and are left out.
     */
    public void setEntityList(List<DataElcEntity> list) {
        mEntities.clear();
        if (list != null) {
            for (DataElcEntity entity : list) {
                if (entity.getTemp() != 0f) {
                    mEntities.add(entity);
                }
            }
        }
        // Ascending hours let onDraw take each arc's end from the next entry. The sort is stable,
        // so equal hours keep their order and give a zero sweep, which onDraw skips.
        Collections.sort(mEntities, new Comparator<DataElcEntity>() {
            @Override
            public int compare(DataElcEntity a, DataElcEntity b) {
                return a.getTime() - b.getTime();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 220 dp is the wanted size; resolveSize keeps it within AT_MOST limits, uses it when
        // UNSPECIFIED and gives way to an EXACTLY spec.
        int preferred = (int) (220 * mDp);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // room outside the ring for the temperature labels
        float radius = Math.min(w, h) / 2f - 24 * mDp;
        // A view 48 dp or less across its smaller side leaves no room after the label margin and
        // draws nothing.
        if (radius <= 0) {
            return;
        }
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, mTrackPaint);

        // hour ticks inside the ring, labelled every 6 hours
        float inner = radius - mTrackPaint.getStrokeWidth() / 2 - 2 * mDp;
        for (int hour = 0; hour < 24; hour++) {
            double a = Math.toRadians(angleOf(hour));
            float len = hour % 6 == 0 ? 8 * mDp : 4 * mDp;
            canvas.drawLine(cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
                    cx + (float) Math.cos(a) * (inner - len), cy + (float) Math.sin(a) * (inner - len), mTickPaint);
            if (hour % 6 == 0) {
                float r = inner - len - 10 * mDp;
                drawCenteredText(canvas, String.valueOf(hour), cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r);
            }
        }

        int n = mEntities.size();
        for (int i = 0; i < n; i++) {
            DataElcEntity start = mEntities.get(i);
            float from = start.getTime();
            // The last point's arc ends at the first point's hour plus 24, so it wraps through
            // midnight; e.g. points at 6 and 22 give sweeps of 240° and 120°, and a single point
            // gets a full 360° ring.
            float to = i + 1 < n ? mEntities.get(i + 1).getTime() : mEntities.get(0).getTime() + 24;
            float sweep = (to - from) * 15f;
            // Zero only happens for two points at the same hour.
            if (sweep <= 0) {
                continue;
            }
            mArcPaint.setColor(colorOf(start.getTemp()));
            canvas.drawArc(mOval, angleOf(from), sweep, false, mArcPaint);
        }
        // Dots and labels are drawn in a second loop so every arc is already painted beneath them.
        for (DataElcEntity entity : mEntities) {
            double a = Math.toRadians(angleOf(entity.getTime()));
            float x = cx + (float) Math.cos(a) * radius;
            float y = cy + (float) Math.sin(a) * radius;
            mDotPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 5 * mDp, mDotPaint);
            mDotPaint.setColor(colorOf(entity.getTemp()));
            canvas.drawCircle(x, y, 3.5f * mDp, mDotPaint);
            // Labels sit 16 dp outside the ring's centre line, inside the 24 dp margin that radius
            // leaves.
            float r = radius + 16 * mDp;
            drawCenteredText(canvas, formatTemp(entity.getTemp()) + "°",
                    cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r);
        }
    }

    /** Canvas angle (0 = 3 o'clock, clockwise) of an hour of the day on the dial. */
    private static float angleOf(float hour) {
        // 15° per hour; the -90° shift puts hour 0 at the top, e.g. hour 6 gives 0° (3 o'clock)
        // and hour 18 gives 180°.
        return hour * 15f - 90f;
    }

    private static int colorOf(float temp) {
        // Linear blend of each channel; e.g. 20 °C gives f = 0.5, halfway between the two colours,
        // and 5 °C clamps to 0, the cold colour.
        float f = Math.max(0f, Math.min(1f, (temp - COLD) / (WARM - COLD)));
        int cold = Color.parseColor("#2196F3");
        int warm = Color.parseColor("#F44336");
        return Color.rgb(
                (int) (Color.red(cold) + (Color.red(warm) - Color.red(cold)) * f),
                (int) (Color.green(cold) + (Color.green(warm) - Color.green(cold)) * f),
                (int) (Color.blue(cold) + (Color.blue(warm) - Color.blue(cold)) * f));
    }

    private static String formatTemp(float temp) {
        // Whole values print without a decimal, e.g. 21.0 becomes "21" while 21.5 stays "21.5".
        return temp == (int) temp ? String.valueOf((int) temp) : String.valueOf(temp);
    }

    private void drawCenteredText(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifting the baseline by half of ascent + descent centres the glyphs vertically on y
        // instead of resting them on it.
        canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
