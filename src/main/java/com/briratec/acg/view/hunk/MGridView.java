/*
 * Subclasses MyGridView with no changes, passing both constructors straight through.
 */
package com.briratec.acg.view.hunk;

import android.content.Context;
import android.util.AttributeSet;

import com.briratec.acg.view.MyGridView;

/**
 * The video grids' name for MyGridView.
 */
public class MGridView extends MyGridView {

    public MGridView(Context context) {
        super(context);
    }

    public MGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
