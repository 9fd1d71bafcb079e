/*
 * A banner that pages through adverts. The view inflates a ViewPager and a title. advertList feeds
 * both the adapter and the title listener. The turn runnable advances the pager on the view's own
 * message queue from the time the view is attached until it is detached. Each page is an
 * ImageView, and a tap reports that page's position to the listener.
 */
package com.briratec.acg.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.model.AdvertModel;
import com.briratec.acg.util.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The advert banner: one advert's picture and title at a time, turning to the next every few
 * seconds or with a swipe; a tap on an advert calls the listener with its position.
 */
public class AdvertView extends FrameLayout {

    public interface OnAdvertItemClickListener {
        void onClick(View view, int position);
    }

    private static final int INTERVAL = 4000;

    private final ViewPager pager;
    private final TextView tv_title;
    private List<AdvertModel> advertList = new ArrayList<>();
    private OnAdvertItemClickListener listener;

    /**
     * Reposts itself every INTERVAL ms, so one post keeps the rotation going until
     * removeCallbacks.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (advertList.size() > 1) {
                // Wraps to the first page. With 3 adverts on page 2, (2 + 1) % 3 gives 0. With 0
                // or 1 adverts it only reposts.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % advertList.size());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AdvertView(Context context) {
        this(context, null);
    }

    public AdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_advert, this);
        pager = (ViewPager) findViewById(R.id.vp_advert);
        tv_title = (TextView) findViewById(R.id.tv_advert_title);
        pager.setAdapter(new AdvertAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the title in step with both swipes and automatic turns.
                tv_title.setText(advertList.get(position).getTitle());
            }
        });
    }

    /** Shows these adverts; call again after the list changes. */
    public void setAdvertList(List<AdvertModel> advertList) {
        // Keeps the caller's list object itself, so later edits to it show only after
        // notifyDataSetChanged.
        this.advertList = advertList;
        pager.getAdapter().notifyDataSetChanged();
        // An empty list clears the title, so get is never called on an empty list.
        tv_title.setText(advertList.isEmpty() ? "" : advertList.get(pager.getCurrentItem()).getTitle());
    }

    public void setOnAdvertItemClickListener(OnAdvertItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rotation runs only while attached; onDetachedFromWindow removes the pending post so the
        // runnable stops.
        postDelayed(turn, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class AdvertAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return advertList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a new
            // list never shows stale pictures.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            PhotoUtil.displayImage(advertList.get(position).getImg(), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Position is captured per page when it is built, and pages are rebuilt
                        // when the list changes.
                        listener.onClick(v, position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
