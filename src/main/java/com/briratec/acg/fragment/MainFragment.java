/*
 * Hosts a two-page ViewPager with a text tab and an underline view for each page, the first page
 * showing InformationListFragment and the second UserLabelFragment. Tapping a tab and swiping to a
 * page both go through setVisibility, which greys both tabs, hides both underlines and then
 * highlights the chosen one. The pager uses the child fragment manager, so both pages are nested
 * inside this fragment.
 */
package com.briratec.acg.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;

public class MainFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private View mRootView;
    private ViewPager vp;
    private TextView tvMain1, tvMain2;
    private View vMain1, vMain2;

    private InformationListFragment informationListFragment;
    private UserLabelFragment userLabelFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused, so the pager and its adapter survive when the
        // view is rebuilt.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_main, null);
        }

        // A reused root may still be attached to its old container, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doInitFindView();
        doInitData();
    }

    private void initData() {

    }

    @Override
    public void doInitFindView() {
        vp = (ViewPager) mRootView.findViewById(R.id.vp_main);
        tvMain1 = (TextView) mRootView.findViewById(R.id.tv_main1);
        tvMain2 = (TextView) mRootView.findViewById(R.id.tv_main2);
        vMain1 = mRootView.findViewById(R.id.view_main1);
        vMain2 = mRootView.findViewById(R.id.view_main2);

        tvMain1.setOnClickListener(this);
        tvMain2.setOnClickListener(this);
        vp.setOnPageChangeListener(this);
    }

    @Override
    public void doInitData() {
        // The child fragment manager keeps the pages tied to this fragment's lifecycle, not the
        // activity's.
        vp.setAdapter(new MainFragmentAdapter(getChildFragmentManager()));

    }

    @Override
    public void onBoardCast(int what, Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main1:
                setVisibility(0);
                break;
            case R.id.tv_main2:
                setVisibility(1);
                break;
        }
    }

    /**
     * Takes a page index, 0 or 1; any other value leaves both tabs grey and both underlines hidden
     * and does not move the pager.
     */
    public void setVisibility(int checkedId) {
        tvMain1.setTextColor(getActivity().getResources().getColor(R.color.gray));
        tvMain2.setTextColor(getActivity().getResources().getColor(R.color.gray));
        vMain1.setVisibility(View.GONE);
        vMain2.setVisibility(View.GONE);
        switch (checkedId) {
            case 0:
                vp.setCurrentItem(0);
                tvMain1.setTextColor(getActivity().getResources().getColor(R.color.title_below_color));
                vMain1.setVisibility(View.VISIBLE);
                break;
            case 1:
                vp.setCurrentItem(1);
                tvMain2.setTextColor(getActivity().getResources().getColor(R.color.title_below_color));
                vMain2.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping lands here, and the setCurrentItem call inside setVisibility then targets the
        // page already shown, so the highlight follows the swipe.
        setVisibility(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * FragmentPagerAdapter asks getItem only for pages it does not already hold, and the cached
     * fields also return the same instance if it asks again.
     */
    public class MainFragmentAdapter extends FragmentPagerAdapter {

        public MainFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tabs handled by setVisibility.
            return 2;
        }

        /**
         * The fragments are created once and cached in informationListFragment and
         * userLabelFragment, so repeated calls return the same instances. Any position but 0 returns
         * the user label fragment.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (informationListFragment == null) {
                        informationListFragment = new InformationListFragment();
                        return informationListFragment;
                    } else {
                        return informationListFragment;
                    }
                default:
                    if (userLabelFragment == null) {
                        userLabelFragment = new UserLabelFragment();
                        return userLabelFragment;
                    } else {
                        return userLabelFragment;
                    }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("eeeeee", "destroy");
    }
}
