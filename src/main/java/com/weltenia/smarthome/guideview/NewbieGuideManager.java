/*
 * Shows a one-time overlay over the activity that dims everything except the views it highlights.
 * The caller first checks isNeverShowed for a type number, then adds views with a shape and calls
 * show. show records the type in private preferences and adds a full-screen GuideView to the
 * window's decor view. On each draw, GuideView reads the added views' current window positions,
 * cuts holes around them, and dims the rest. A tap removes the overlay.
 */
package com.weltenia.smarthome.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * First-use guide: dims the screen except for the views added to it, once per guide type.
 * Shape 0 highlights a view with an oval around it, any other shape with a rectangle.
 * A tap anywhere closes the guide.
 */
public class NewbieGuideManager {

    /**
     * Preferences file that holds one "shown_<type>" flag per guide type, so each type has its own
     * once-only state.
     */
    private static final String PREFS = "newbie_guide";

    private final Activity mActivity;
    private final int mType;
    private final List<View> mViews = new ArrayList<>();
    private final List<Integer> mShapes = new ArrayList<>();

    public NewbieGuideManager(Activity activity, int type) {
        this.mActivity = activity;
        this.mType = type;
    }

    /** Whether the guide of this type has not been shown yet. */
    public static boolean isNeverShowed(Activity activity, int type) {
        // A missing key reads as false, so a type never passed to show counts as not shown.
        return !activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key(type), false);
    }

    private static String key(int type) {
        return "shown_" + type;
    }

    /**
     * Views and shapes go into two parallel lists at the same index, and onDraw pairs them by that
     * index. A view added after show still appears on the next redraw, since the list is read at
     * draw time.
     */
    public NewbieGuideManager addView(View view, int shape) {
        mViews.add(view);
        mShapes.add(shape);
        return this;
    }

    /** Puts the guide over the activity and marks this type as shown. */
    public void show() {
        // The flag is written before the overlay appears, so the guide counts as shown even if it
        // is closed at once or the app stops while it is up. apply writes to disk in the
        // background.
        mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key(mType), true).apply();
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        final GuideView guide = new GuideView(mActivity);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener covers the whole overlay, so a tap anywhere, holes included,
                // closes it.
                decor.removeView(guide);
            }
        });
        // Added to the decor view, the overlay sits above the activity's own content and covers
        // the full window.
        decor.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class GuideView extends View {

        private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final RectF mRect = new RectF();
        /**
         * Reused on every draw to receive window coordinates, so onDraw allocates no arrays.
         */
        private final int[] mLocation = new int[2];
        private final int[] mOwnLocation = new int[2];

        GuideView(Context context) {
            super(context);
            // Black at alpha 0xB0 (176 of 255), so about 69% of the screen is darkened.
            mDimPaint.setColor(Color.argb(0xB0, 0, 0, 0));
            mEdgePaint.setStyle(Paint.Style.STROKE);
            mEdgePaint.setColor(Color.WHITE);
            // A 2dp white outline, scaled by screen density, e.g. 6px at density 3.
            mEdgePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Holes reach 6dp beyond each view. Example at density 2: pad is 12px. A 80x40 view at
            // window (100,200), with the overlay at (0,0), gives the rect (88,188,192,252).
            float pad = 6 * getResources().getDisplayMetrics().density;
            // Target positions are taken relative to the overlay's own window position, because
            // the canvas starts at the overlay's top-left corner, not the window's.
            getLocationInWindow(mOwnLocation);
            mPath.reset();
            for (int i = 0; i < mViews.size(); i++) {
                View target = mViews.get(i);
                target.getLocationInWindow(mLocation);
                float left = mLocation[0] - mOwnLocation[0];
                float top = mLocation[1] - mOwnLocation[1];
                // A view not yet laid out has width and height 0, which leaves only a small square
                // of 2*pad around its corner.
                mRect.set(left - pad, top - pad, left + target.getWidth() + pad, top + target.getHeight() + pad);
                if (mShapes.get(i) == 0) {
                    mPath.addOval(mRect, Path.Direction.CW);
                } else {
                    mPath.addRect(mRect, Path.Direction.CW);
                }
            }
            // everything outside the highlighted shapes is dimmed
            mPath.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(mPath, mDimPaint);
            // The fill type is reset to normal so that the second draw strokes only the outlines
            // of the holes.
            mPath.setFillType(Path.FillType.WINDING);
            canvas.drawPath(mPath, mEdgePaint);
        }
    }
}
