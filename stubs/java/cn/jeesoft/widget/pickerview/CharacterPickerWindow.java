/*
 * Stand-in for CharacterPickerWindow (cn.jeesoft.widget.pickerview): a popup holding a
 * CharacterPickerView under a bar with a select button. The select button calls its listener and
 * closes the popup; a touch outside closes it too.
 */
package cn.jeesoft.widget.pickerview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The OK button runs the select listener before it dismisses the popup, while
 * setOnoptionsSelectListener hands its listener straight to the wheels, so that listener hears
 * every wheel turn and not the OK press.
 */
public class CharacterPickerWindow extends PopupWindow {

    private final CharacterPickerView mPickerView;
    private View.OnClickListener mSelectListener;

    public CharacterPickerWindow(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        Button select = new Button(activity);
        select.setText(android.R.string.ok);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListener != null) {
                    mSelectListener.onClick(v);
                }
                dismiss();
            }
        });
        LinearLayout.LayoutParams selectParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectParams.gravity = Gravity.END;
        content.addView(select, selectParams);

        mPickerView = new CharacterPickerView(activity);
        content.addView(mPickerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public CharacterPickerView getPickerView() {
        return mPickerView;
    }

    public void setOnoptionsSelectListener(CharacterPickerView.OnOptionChangedListener listener) {
        mPickerView.setOnOptionChangedListener(listener);
    }

    public void setOnSelectListener(View.OnClickListener listener) {
        mSelectListener = listener;
    }
}
