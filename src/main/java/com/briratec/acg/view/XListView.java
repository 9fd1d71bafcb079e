/*
 * Extends ListView with a header hint that grows as the user drags down at the top, and a footer
 * hint that tracks an upward pull at the bottom. onTouchEvent feeds both from raw Y deltas and, on
 * release, switches either one into its loading state and calls the listener. The pullRefreshing
 * and pullLoading flags block a second trigger until stopRefresh or stopLoadMore clears them, and
 * setPullLoadEnable resets the footer outright. The footer is only attached in setAdapter, so an
 * adapter must be set before the footer can be seen or tapped.
 */
package com.briratec.acg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briratec.acg.R;

/**
 * A ListView with pull-down refresh and load-more. Dragging down at the top past the header's
 * height and releasing calls onRefresh; pulling up at the bottom past the footer's height and
 * releasing, or tapping the footer, calls onLoadMore. Each runs only while enabled, and once
 * until stopRefresh / stopLoadMore ends it.
 */
public class XListView extends ListView {

    /**
     * Each callback is followed by the caller ending it with stopRefresh or stopLoadMore; until
     * then the same gesture cannot fire it again.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The header grows by the drag distance divided by this, so it feels heavy. */
    private static final float OFFSET_RATIO = 1.8f;

    private RefreshHintView headerView;
    private RefreshHintView footerView;
    private IXListViewListener listener;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = true;
    private boolean pullRefreshing;
    private boolean pullLoading;
    private boolean footerAdded;
    /**
     * Raw Y of the previous event, with -1 meaning no gesture yet; raw screen coordinates are not
     * shifted when setSelection(0) moves the list under the finger.
     */
    private float lastY = -1;
    /**
     * Accumulated upward pull at the bottom, already damped; it only drives the footer's state and
     * the release check and never changes the footer's height.
     */
    private float pullUp;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerView = new RefreshHintView(context, R.string.refresh_pull_down, R.string.refresh_release, R.string.refreshing);
        headerView.setVisibleHeight(0);
        // The header is not selectable and starts at zero height, so nothing shows until a drag
        // opens it.
        addHeaderView(headerView, null, false);
        footerView = new RefreshHintView(context, R.string.load_more_pull, R.string.load_more_release, R.string.loading);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, here, so that it stays below any header added later.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // While a refresh runs the header is left showing; stopRefresh hides it later.
        if (!enable && !pullRefreshing) {
            headerView.setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Toggling drops any load in progress, so a later stopLoadMore does nothing.
        pullLoading = false;
        footerView.setState(RefreshHintView.STATE_NORMAL);
        // When enabled the footer sits at its full hint height, so it can be tapped without any
        // pull.
        footerView.setVisibleHeight(enable ? footerView.getHintHeight() : 0);
    }

    public RefreshHintView getFooterView() {
        return footerView;
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            headerView.setState(RefreshHintView.STATE_NORMAL);
            headerView.setVisibleHeight(0);
        }
    }

    /** Ends a refresh for which no request went out. */
    public void stopRefreshAnimation() {
        stopRefresh();
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setState(RefreshHintView.STATE_NORMAL);
        }
    }

    private void startLoadMore() {
        // Guards both the footer tap and the release path, so a tap while loading or disabled does
        // nothing.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerView.setState(RefreshHintView.STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no DOWN set lastY, the first event seeds it here so its delta is zero.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header branch wins whenever the first row is visible, and it stays active
                // while the header is open even if the finger moves back up, which shrinks the
                // header.
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // Damped growth: a 90 px drag down adds 90 / 1.8 = 50 px, and moving back up
                    // 36 px removes 20.
                    int height = headerView.getVisibleHeight() + (int) (deltaY / OFFSET_RATIO);
                    headerView.setVisibleHeight(height);
                    headerView.setState(height > headerView.getHintHeight()
                            ? RefreshHintView.STATE_READY : RefreshHintView.STATE_NORMAL);
                    // Pins the list to its first row so the drag grows the header instead of
                    // scrolling the rows.
                    setSelection(0);
                } else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
                        && (pullUp > 0 || deltaY < 0)) {
                    // Pulling up 54 px (deltaY -54) adds 30; moving back down reduces it, clamped
                    // at 0.
                    pullUp = Math.max(0, pullUp - deltaY / OFFSET_RATIO);
                    footerView.setState(pullUp > footerView.getHintHeight()
                            ? RefreshHintView.STATE_READY : RefreshHintView.STATE_NORMAL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // A header already showing a refresh keeps its height; otherwise it either locks
                // at the hint height in loading state or collapses to 0.
                if (!pullRefreshing && headerView.getVisibleHeight() > 0) {
                    if (enablePullRefresh && headerView.getVisibleHeight() > headerView.getHintHeight()) {
                        pullRefreshing = true;
                        headerView.setState(RefreshHintView.STATE_LOADING);
                        headerView.setVisibleHeight(headerView.getHintHeight());
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        headerView.setVisibleHeight(0);
                    }
                }
                // Release past the footer's height starts loading; startLoadMore still returns
                // early if disabled or already loading.
                if (pullUp > footerView.getHintHeight()) {
                    startLoadMore();
                } else if (!pullLoading) {
                    footerView.setState(RefreshHintView.STATE_NORMAL);
                }
                pullUp = 0;
                break;
        }
        // Every event still reaches ListView, so the rows scroll and take clicks as usual.
        return super.onTouchEvent(ev);
    }
}
