/*
 * Draws a centered row of count filled dots of radius radis near the bottom edge. The dot at
 * currentItem uses circleColor and the others are gray. The setters only store values and do not
 * call invalidate.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.weltenia.smarthome.R;

public class ViewPagerIndicator extends View {

    private int count;//有多少个item
    private int currentItem;//现在是第几个
    private int radis = 5;//item radis
    /**
     * Holds a color resource id, which draw resolves with getColor.
     */
    private int circleColor = R.color.common_yellow;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public int getRadis() {
        return radis;
    }

    public void setRadis(int radis) {
        this.radis = radis;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int item_width = radis * 2;
        int item_height = radis * 2;
        int width = getWidth();
        int height = getHeight();
        int margin = radis * 2;
        int count = getCount();
        // The row spans count*(4*radis) minus one margin and is centered. For example, with width
        // 200, radis 5 and count 3: (200-60+10)/2 = 75, giving x positions 75, 95 and 115.
        int start = (width - ((item_width + margin) * count) + margin) / 2;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        for (int i = 0; i < count; i++) {
            if (i == getCurrentItem()) {
                paint.setColor(getContext().getResources().getColor(circleColor));
            } else {
                paint.setColor(getContext().getResources().getColor(R.color.gray));
            }
            int left = start + (item_width + margin) * i;
            // For example, with height 40 and radis 5, dots sit at y 20.
            int top = height - item_height * 2;
            canvas.drawCircle(left, top, radis, paint);
        }
    }
}
