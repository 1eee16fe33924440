/*
 * DrawerLayout whose touch interception cannot crash the app. If the parent's interception logic
 * throws anything, the throwable is printed and the event is treated as not intercepted.
 */
package com.mivonia.professionalChinese.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {
    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Returning false lets the touch event carry on to the child views.
            return false;
        }
    }
}
