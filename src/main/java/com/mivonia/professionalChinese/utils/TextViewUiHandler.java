package com.mivonia.professionalChinese.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the text size chosen in Settings to the screens. The size is stored under "font_size"
 * in pixels (Settings saves Resources.getDimension values).
 */
public class TextViewUiHandler {

    /**
     * Sets the stored size on the given view, when it is a TextView, and on every TextView below
     * it. While no size is stored (0), the sizes from the layouts stay.
     */
    public void updateTextViewSizes(View view) {
        if (view == null) {
            return;
        }
        int size = StorageUtil.getInstance(view.getContext()).getInt("font_size");
        if (size > 0) {
            applySize(view, size);
        }
    }

    private void applySize(View view, int size) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySize(group.getChildAt(i), size);
            }
        }
    }
}
