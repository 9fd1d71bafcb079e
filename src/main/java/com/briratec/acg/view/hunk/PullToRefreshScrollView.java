/*
 * Supplies a plain ScrollView as the content and decides readiness from its scroll offset: 0 for
 * pull-down, and at or past the last scrollable position for pull-up.
 */
package com.briratec.acg.view.hunk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that refreshes on pull-down and loads more on pull-up. Callers add their content
 * to getRefreshableView().
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        View content = getRefreshableView().getChildAt(0);
        // With no content child, pull-up is always allowed; content 1500 tall in a 600 view is
        // ready from scrollY 900.
        return content == null
                || getRefreshableView().getScrollY() >= content.getHeight() - getRefreshableView().getHeight();
    }
}
