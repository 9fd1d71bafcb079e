/*
 * Shows a paged feed of picture items that CommandHelper.getQuTuGifData fetches, with this
 * fragment as the IResponse callback that gets each result in onBoardCast. One QuTuAdapter over
 * the shared list is attached to both the XListView, which is shown, and a MyListView inside a
 * pull-to-refresh scroll view, which is hidden at setup. Every refresh path (list pull-down,
 * scroll-view pull-down, IsRefresh, the error panel's retry) sets page to 1 and isMore to false,
 * so the result replaces the list. Every load-more path raises page and sets isMore, so the result
 * is appended. Vertical finger moves on the list slide the activity's bottom bar out or back in,
 * and the animation end callbacks set its final visibility.
 */
package com.briratec.acg.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.MainActivity;
import com.briratec.acg.adapter.QuTuAdapter;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.QuTuDataModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.MyGifBitmapUtils;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.MyListView;
import com.briratec.acg.view.SpringProgressView;
import com.briratec.acg.view.XListView;
import com.briratec.acg.view.hunk.PullToRefreshBase;
import com.briratec.acg.view.hunk.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 趣图Fragment
 *
 */

public class QuTuFragment extends BaseFragment implements IResponse, View.OnClickListener, View.OnTouchListener, Animation.AnimationListener, PullToRefreshBase.OnRefreshListener<ScrollView>, XListView.IXListViewListener {
    /**
     * Built in doInit and handed to every data request, so doInit must run before any request.
     */
    private AQuery aq;
    private View mView;
    /**
     * The adapter holds this same list object, so onBoardCast changes it in place and then calls
     * notifyDataSetChanged instead of giving the adapter a new list.
     */
    private List<QuTuDataModel> list;
    private QuTuAdapter quTuAdapter;
    private int screenWidth;
    /**
     * One-based number of the page last requested. Refresh paths set it to 1, and load-more paths
     * raise it before they request.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * Set by the caller before each request. onBoardCast reads it to choose between appending and
     * replacing, and on error to decide whether page is stepped back.
     */
    private boolean isMore = false;
    private XListView xListView;
    private MyListView myListView;
    private View mContentView;
    private LinearLayout loading;
    private RelativeLayout error, noData;
    private TextView errorRefresh;
    private Animation mAnimIn, mAnimOut;
    public boolean isTob = false;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private ScrollView mScrollView;
    /**
     * True until the first ACTION_MOVE of a gesture stores its Y as the start point. ACTION_UP
     * sets it true again for the next gesture.
     */
    boolean isFirst = true;
    private int scrollY_Move, first_ScrollY_Move, moveDistance;
    /**
     * Blocks a second hide animation from starting while one runs. onAnimationEnd sets it back to
     * true when the hide ends.
     */
    private boolean isOutStart = true;

    public MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and kept. On a later call the cached view may still sit in
        // its old container, and a view with a parent cannot be added again, so it is detached
        // first.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_qutu_layout, null);
        }
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists; doInitFindView depends on it because the adapter is built
        // from list and screenWidth.
        doInit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has set mView, and only then is the first
        // page requested.
        doInitFindView();
        doInitData();
    }

    public void doInit() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        list = new ArrayList<QuTuDataModel>();
        aq = new AQuery(getContext());
    }

    @Override
    public void doInitFindView() {
        xListView = (XListView) mView.findViewById(R.id.activity_qutu_xlistview);
        mPullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.fragment_qutu_scrollview);
        mScrollView = mPullToRefreshScrollView.getRefreshableView();
        // A ScrollView holds only one direct child, so the content layout is inflated and added
        // only while the scroll view is empty. Otherwise the existing content view is used again.
        if (mScrollView.getChildCount() <= 0) {
            mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_qutu_content, null);
            mScrollView.addView(mContentView);
            myListView = (MyListView) mContentView.findViewById(R.id.fragment_qutu_xlistview);
        } else {
            myListView = (MyListView) mContentView.findViewById(R.id.fragment_qutu_xlistview);
        }

        errorRefresh = (TextView) mView.findViewById(R.id.tv_error_refresh);
        loading = (LinearLayout) mView.findViewById(R.id.qutu_loading);
        error = (RelativeLayout) mView.findViewById(R.id.qutu_error);
        noData = (RelativeLayout) mView.findViewById(R.id.qutu_no_data);
        quTuAdapter = new QuTuAdapter(getActivity(), list, screenWidth);

        // Only the XListView is shown at first. The scroll view keeps its listeners and shares the
        // adapter, but stays hidden.
        mPullToRefreshScrollView.setVisibility(View.GONE);
        xListView.setVisibility(View.VISIBLE);
        xListView.setAdapter(quTuAdapter);
        xListView.setXListViewListener(this);
        myListView.setAdapter(quTuAdapter);
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        // Images are loaded only once scrolling stops, not during a fling. Each visible row that
        // has a GIF view is then handed to MyGifBitmapUtils with its URL, file name and type.
        xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        for (int i = 0; i < view.getChildCount(); i++) {
                            GifImageView gifView = (GifImageView) view.getChildAt(i).findViewById(R.id.activity_gifimageview);
                            SpringProgressView progress = (SpringProgressView) view.getChildAt(i).findViewById(R.id.activity_progress);
                            ImageView imageView = (ImageView) view.getChildAt(i).findViewById(R.id.activity_image);
                            TextView text = (TextView) view.getChildAt(i).findViewById(R.id.activity_result_text);
                            SubsamplingScaleImageView scaleView = (SubsamplingScaleImageView) view.getChildAt(i).findViewById(R.id.activity_subsamplingscale);
                            if (gifView != null) {
                                // The row's URL is read from the GIF view's tag, which this code
                                // expects the adapter to have set.
                                String url = (String) gifView.getTag();
                                // The name is the text after the last slash and the type is the
                                // text after the last dot. For a tag of "img/a/cat.gif" the name
                                // is "cat.gif" and the type is "gif".
                                String[] pathParts = url.split("/");
                                String name = pathParts[pathParts.length - 1];
                                String[] dotParts = url.split("\\.");
                                String type = dotParts[dotParts.length - 1];
                                MyGifBitmapUtils.displayImage(getContext(), url, name, gifView, progress, scaleView, type, imageView, text);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        xListView.setOnTouchListener(this);
        errorRefresh.setOnClickListener(this);
        mPullToRefreshScrollView.setPullLoadEnabled(true);
        mPullToRefreshScrollView.setPullRefreshEnabled(true);
        mPullToRefreshScrollView.setOnRefreshListener(this);
        activity = (MainActivity) getActivity();
    }

    @Override
    public void doInitData() {
        // First load, with page 1 and 10 items. isMore starts false, so the result fills the empty
        // list.
        CommandHelper.getQuTuGifData(getContext(), aq, this, page, limit);
    }

    /**
     * 是否刷新
     */
    @SuppressWarnings("deprecation")
    public void IsRefresh() {
        // Does nothing until doInitFindView has found the list. Otherwise it jumps to the top,
        // shows the refresh animation and asks again for page 1.
        if (xListView != null) {
            xListView.smoothScrollToPosition(0);
            xListView.setSelection(0);
            xListView.startRefreshAnimation();
            isMore = false;
            page = 1;
            limit = 10;
            CommandHelper.getQuTuGifData(getContext(), aq, this, page, limit);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBoardCast(int what, Object... params) {
        // Whatever the outcome, the list's load-more and refresh indicators are stopped first. At
        // the end both pull directions of the scroll view are marked complete.
        xListView.setPullLoadEnable(false);
        xListView.setPullLoadEnable(true);
        xListView.stopLoadMore();
        xListView.stopRefresh();
        xListView.stopRefreshAnimation();
        if (what == CommandHelper.RESULT_SUCCESS) {
            // Only a success whose first parameter equals CommandHelper.GIF_URL is handled, and
            // the item list is expected as the second parameter.
            if (params.length > 0
                    && params[0].equals(CommandHelper.GIF_URL)) {
                List<QuTuDataModel> quTuDataModelList = (List<QuTuDataModel>) params[1];
                // A null list counts as no data. When loading more it only shows a toast and keeps
                // the current items. On a first load or refresh it shows the no-data panel.
                if (quTuDataModelList != null) {
                    // Load-more appends the new page to the current items, while a refresh clears
                    // the list first, so page 1 always replaces what was shown.
                    if (isMore) {
                        list.addAll(quTuDataModelList);
                    } else {
                        list.clear();
                        list.addAll(quTuDataModelList);
                    }
                    quTuAdapter.notifyDataSetChanged();
                    loading.setVisibility(View.GONE);
                    error.setVisibility(View.GONE);
                    noData.setVisibility(View.GONE);
                } else {
                    if (isMore) {
                        ToastUtil.showShort(getContext(), "没有更多数据");
                    } else {
                        loading.setVisibility(View.GONE);
                        error.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // A what of 2 or 3 shows the error panel, whose retry text reloads page 1. A further page
        // that failed is asked for again next time.
        if (what == CommandHelper.WHAT_ERROR || what == CommandHelper.WHAT_NETWORK_ERROR) {
            if (isMore) {
                page = page - 1;
            }
            loading.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.onPullDownRefreshComplete();
    }

    /**
     * XListView pull-down: asks for page 1 of 10 items, and the result replaces the list.
     */
    @Override
    public void onRefresh() {
        isMore = false;
        page = 1;
        limit = 10;
        CommandHelper.getQuTuGifData(getContext(), aq, this, page, limit);
    }

    @Override
    public void onLoadMore() {
        isMore = true;
        // The page number goes up before the request, and a failed request takes it back. Starting
        // after a refresh, successive load-mores ask for pages 2, 3, 4 and so on.
        page = page + 1;
        limit = 10;
        CommandHelper.getQuTuGifData(getContext(), aq, this, page, limit);
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ScrollView> refreshView) {
        // Same reset as onRefresh, for a pull-down on the scroll view.
        isMore = false;
        page = 1;
        limit = 10;
        CommandHelper.getQuTuGifData(getContext(), aq, this, page, limit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Same step as onLoadMore, for a pull-up on the scroll view. The page number rises first
        // and is stepped back if the request fails.
        isMore = true;
        page = page + 1;
        limit = 10;
        CommandHelper.getQuTuGifData(getContext(), aq, this, page, limit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_error_refresh:
                // Shows only the loading panel while the page-1 request runs, and onBoardCast
                // hides it again when the response arrives.
                loading.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                noData.setVisibility(View.GONE);
                isMore = false;
                page = 1;
                limit = 10;
                CommandHelper.getQuTuGifData(getContext(), aq, this, page, limit);
                break;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Direction is judged from the Y of the first move in the gesture, not from the previous
        // event. With a first move at y=500 and a current y of 420, the finger went up, so the bar
        // is hidden; a current y of 560 shows it. Equal values do nothing.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                isFirst = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isFirst) {
                    first_ScrollY_Move = (int) motionEvent.getY();
                    isFirst = false;
                }
                scrollY_Move = (int) motionEvent.getY();

                moveDistance = Math.abs(scrollY_Move - first_ScrollY_Move);
                if (first_ScrollY_Move > scrollY_Move) {
                    if (mAnimOut == null) {
                        mAnimOut = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
                        mAnimOut.setAnimationListener(this);
                    }
                    // The hide animation starts only while the bar is visible and no hide is
                    // already running. isOutStart is cleared so later move events in the same
                    // gesture do not restart it.
                    if (activity != null && activity.ly_main_bottom != null && activity.ly_main_bottom.getVisibility() == View.VISIBLE && isOutStart) {
                        activity.ly_main_bottom.startAnimation(mAnimOut);
                        isOutStart = false;
                    }
                } else if (first_ScrollY_Move < scrollY_Move) {
                    if (mAnimIn == null) {
                        mAnimIn = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
                        mAnimIn.setAnimationListener(this);
                    }
                    // The show animation starts only while the bar is GONE, so repeated move
                    // events after the bar reappears do not restart it.
                    if (activity != null && activity.ly_main_bottom != null && activity.ly_main_bottom.getVisibility() == View.GONE) {
                        activity.ly_main_bottom.startAnimation(mAnimIn);
                    }
                }
                break;
        }
        // Returning false leaves the event to the list, so scrolling and pull-to-refresh still
        // work.
        return false;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The animation itself does not change visibility, so the final state is set here. The end
        // of any animation other than the show animation hides the bar and allows the next hide.
        if (animation == mAnimIn) {
            activity.ly_main_bottom.setVisibility(View.VISIBLE);
        } else {
            activity.ly_main_bottom.setVisibility(View.GONE);
            isOutStart = true;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
