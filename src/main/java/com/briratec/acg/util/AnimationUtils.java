/*
 * Installs a touch listener that tints a view's drawable while it is pressed and clears the tint
 * on release or cancel, without consuming the touch.
 */
package com.briratec.acg.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 按下时的效果：addTouchDrak 变暗，addTouchLight 变亮，松开恢复
 */
public class AnimationUtils {

    public static void addTouchDrak(View view) {
        // An alpha of 80 out of 255 lays roughly a third-strength black over the view;
        // setOnTouchListener replaces any touch listener the view already had.
        view.setOnTouchListener(new PressListener(Color.argb(80, 0, 0, 0)));
    }

    public static void addTouchLight(View view) {
        view.setOnTouchListener(new PressListener(Color.argb(80, 255, 255, 255)));
    }

    private static class PressListener implements View.OnTouchListener {

        private final int color;

        PressListener(int color) {
            this.color = color;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setFilter(v, true);
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL also clears the tint, so the tint does not stick when a parent, such as a
                // scrolling list, takes over the gesture.
                case MotionEvent.ACTION_CANCEL:
                    setFilter(v, false);
                    break;
            }
            // 不消费事件，点击照常
            return false;
        }

        private void setFilter(View v, boolean pressed) {
            // An ImageView tints its image and other views tint their background; an ImageView
            // with no image falls back to its background.
            Drawable drawable = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
            if (drawable == null) {
                drawable = v.getBackground();
            }
            if (drawable != null) {
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other views that share the resource; SRC_ATOP colours only the drawable's opaque
                // pixels.
                drawable = drawable.mutate();
                if (pressed) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                } else {
                    drawable.clearColorFilter();
                }
                v.invalidate();
            }
        }
    }
}
