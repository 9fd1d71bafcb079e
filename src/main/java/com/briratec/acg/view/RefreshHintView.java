package com.briratec.acg.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.acg.R;

/**
 * The strip above or below a list that tells the user what a pull will do (pull, release,
 * loading). Its visible height grows with the pull and is 0 when hidden.
 */
public class RefreshHintView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private final View content;
    private final View progressBar;
    private final TextView hintView;
    private final int[] hints;

    /** hints: the texts for STATE_NORMAL, STATE_READY and STATE_LOADING. */
    public RefreshHintView(Context context, int... hints) {
        super(context);
        this.hints = hints;
        content = LayoutInflater.from(context).inflate(R.layout.refresh_hint, this, false);
        addView(content);
        progressBar = content.findViewById(R.id.pb_refresh);
        hintView = (TextView) content.findViewById(R.id.tv_refresh_hint);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        hintView.setText(hints[state]);
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    /** The height of the strip when it shows in full. */
    public int getHintHeight() {
        return getResources().getDimensionPixelSize(R.dimen.refresh_hint_height);
    }

    public int getVisibleHeight() {
        return content.getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        content.getLayoutParams().height = Math.max(0, height);
        content.requestLayout();
    }
}
