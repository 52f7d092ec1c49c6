/*
 * Gives a view a translucent dark highlight while pressed and clears it on release or cancel.
 */
package com.quadadex.tomwifi.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class ImageTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {

            v.setBackgroundColor(Color.argb(50, 0, 0, 0));
        } else if (action == MotionEvent.ACTION_UP) {
            v.setBackgroundColor(Color.TRANSPARENT);
            // Returning true for every event bypasses the view's own click detection, so the click
            // is fired here, even if the finger lifts outside the view.
            v.performClick();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            v.setBackgroundColor(Color.TRANSPARENT);
        }

        v.invalidate();
        return true;
    }
}
