/*
 * Stand-in for CharacterPickerView (cn.jeesoft.widget.pickerview): three wheels side by side over
 * three lists of items, shown by their toString. The caller keeps the lists and may refill them;
 * notifyDataSetChanged shows their new contents. Turning a wheel moves the wheels right of it back
 * to the top and reports the three positions to the listener.
 */
package cn.jeesoft.widget.pickerview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class CharacterPickerView extends LinearLayout {

    public interface OnOptionChangedListener {
        void onOptionChanged(CharacterPickerView view, int option1, int option2, int option3);
    }

    private final NumberPicker[] mWheels = new NumberPicker[3];
    private final List[] mLists = new List[3];
    private OnOptionChangedListener mListener;

    public CharacterPickerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mWheels.length; i++) {
            final int column = i;
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setWrapSelectorWheel(false);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged(column);
                }
            });
            mWheels[i] = wheel;
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setPicker(List options1, List options2, List options3) {
        mLists[0] = options1;
        mLists[1] = options2;
        mLists[2] = options3;
        notifyDataSetChanged();
    }

    void setOnOptionChangedListener(OnOptionChangedListener listener) {
        mListener = listener;
    }

    /** Shows the lists' present contents; a wheel past the end of its list goes to the last item. */
    public void notifyDataSetChanged() {
        for (int i = 0; i < mWheels.length; i++) {
            NumberPicker wheel = mWheels[i];
            List list = mLists[i];
            int size = list == null ? 0 : list.size();
            String[] names = new String[Math.max(size, 1)];
            names[0] = "";
            for (int j = 0; j < size; j++) {
                names[j] = String.valueOf(list.get(j));
            }
            int value = Math.min(wheel.getValue(), names.length - 1);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(names.length - 1);
            wheel.setDisplayedValues(names);
            wheel.setValue(value);
        }
    }

    private void onWheelChanged(int column) {
        for (int i = column + 1; i < mWheels.length; i++) {
            mWheels[i].setValue(0);
        }
        if (mListener != null) {
            mListener.onOptionChanged(this, mWheels[0].getValue(), mWheels[1].getValue(), mWheels[2].getValue());
        }
    }
}
