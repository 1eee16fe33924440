/*
 * Two null-tolerant static helpers for accessibility. One queues a request that moves
 * accessibility focus onto a view. The other sets a TextView's content description from a given
 * text plus an expand or collapse suffix.
 */
package com.mivonia.professionalChinese.utils;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

public final class AccessibilityUtils {

    private AccessibilityUtils() {

    }

    public static void performAccessibility(final View accessibilityView) {

        if (accessibilityView == null) {
            return;
        }

        // Posting defers the focus action to the view's message queue, so it runs after the
        // current UI work instead of inside it.
        accessibilityView.post(new Runnable() {
            @Override
            public void run() {
                accessibilityView.removeCallbacks(this);

                // Move accessibility focus to the view so that it gets announced
                accessibilityView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        });
    }

    public static void setAccessibilityExpandOrCollapse(TextView textView, CharSequence text, boolean isExpanded) {
        if (textView == null) {
            return;
        }

        if (text == null) {
            textView.setContentDescription(null);
        } else {
            // For example, text "Details" with isExpanded true gives "Details Expand", and with
            // false gives "Details Collapse". Null text clears the description instead.
            textView.setContentDescription(text + (isExpanded ? " Expand" : " Collapse"));
        }
    }


}
