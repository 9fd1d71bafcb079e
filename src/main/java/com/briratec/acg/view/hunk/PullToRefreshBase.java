/*
 * Stacks the header, the subclass's content view and the footer in a vertical LinearLayout, with
 * the content taking the remaining height. onInterceptTouchEvent leaves touches to the content
 * until a move passes the touch slop in a direction the subclass reports as ready. From then on
 * onTouchEvent sizes the header or footer from the drag distance, and on release either fixes it
 * in loading state and calls the listener, or collapses it. The refreshing and loading flags block
 * a new pull in the same direction until the matching complete method clears them.
 */
package com.briratec.acg.view.hunk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.briratec.acg.R;
import com.briratec.acg.view.RefreshHintView;

/**
 * Wraps a scrolling view T between a refresh header and a load-more footer. Dragging down while T
 * is at its top, past the header's height, and releasing calls onPullDownToRefresh; dragging up
 * while T is at its bottom calls onPullUpToRefresh. Each runs only while enabled, and once until
 * onPullDownRefreshComplete / onPullUpRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Hints grow at half the finger's travel.
     */
    private static final float OFFSET_RATIO = 2f;

    private final T refreshableView;
    private final RefreshHintView headerView;
    private final RefreshHintView footerView;
    private final int touchSlop;
    private OnRefreshListener<T> listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * Direction of the current pull, set by startPull and cleared on DOWN and on release; at most
     * one is true.
     */
    private boolean pullingDown;
    private boolean pullingUp;
    /**
     * Y where the gesture went down; hint heights come from the total travel since then, not from
     * step deltas.
     */
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new RefreshHintView(context, R.string.refresh_pull_down, R.string.refresh_release, R.string.refreshing);
        footerView = new RefreshHintView(context, R.string.load_more_pull, R.string.load_more_release, R.string.loading);
        headerView.setVisibleHeight(0);
        footerView.setVisibleHeight(0);
        // The subclass hook runs inside this constructor, before the subclass's own fields are
        // initialised, so it must not rely on them.
        refreshableView = createRefreshableView(context);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the content all the space the hints leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void onPullDownRefreshComplete() {
        // Clears the flag unconditionally, so calling it with no refresh running just hides the
        // header.
        refreshing = false;
        headerView.setState(RefreshHintView.STATE_NORMAL);
        headerView.setVisibleHeight(0);
    }

    public void onPullUpRefreshComplete() {
        loading = false;
        footerView.setState(RefreshHintView.STATE_NORMAL);
        footerView.setVisibleHeight(0);
    }

    /** Takes over the gesture once it is a drag this view handles: down at the top, up at the bottom. */
    private boolean startPull(float dy) {
        // Under the slop the earlier decision stands; past it, the direction comes from the sign
        // of dy together with the enabled, busy and ready checks.
        if (Math.abs(dy) > touchSlop) {
            pullingDown = dy > 0 && pullRefreshEnabled && !refreshing && isReadyForPullDown();
            pullingUp = dy < 0 && pullLoadEnabled && !loading && isReadyForPullUp();
        }
        return pullingDown || pullingUp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullingDown = pullingUp = false;
            // DOWN is never intercepted, so the content gets the gesture until a pull is detected.
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullingDown = pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Reached when no child took the gesture; the pull is detected here the same way
                // as in the intercept.
                if (!pullingDown && !pullingUp && !startPull(dy)) {
                    break;
                }
                RefreshHintView hint = pullingDown ? headerView : footerView;
                // Height from total travel: 160 px down gives 80, and moving back toward the start
                // shrinks it.
                int height = (int) ((pullingDown ? dy : -dy) / OFFSET_RATIO);
                hint.setVisibleHeight(height);
                hint.setState(height > hint.getHintHeight() ? RefreshHintView.STATE_READY : RefreshHintView.STATE_NORMAL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingDown) {
                    // The flag becomes true only when the hint was released past its height.
                    refreshing = release(headerView);
                    if (refreshing && listener != null) {
                        listener.onPullDownToRefresh(this);
                    }
                } else if (pullingUp) {
                    loading = release(footerView);
                    if (loading && listener != null) {
                        listener.onPullUpToRefresh(this);
                    }
                }
                pullingDown = pullingUp = false;
                break;
        }
        // Consumes every event so the rest of the gesture keeps coming here.
        return true;
    }

    /** Shows the hint as loading if it was pulled past its height, else hides it. */
    private boolean release(RefreshHintView hint) {
        // With a hint height of 60, a visible height of 61 locks at 60 in loading state, while 60
        // collapses to 0.
        boolean ready = hint.getVisibleHeight() > hint.getHintHeight();
        hint.setState(ready ? RefreshHintView.STATE_LOADING : RefreshHintView.STATE_NORMAL);
        hint.setVisibleHeight(ready ? hint.getHintHeight() : 0);
        return ready;
    }
}
