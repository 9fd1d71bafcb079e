/*
 * Lists nearby users based on the device's GPS position, with a sex filter and pull-to-refresh.
 * onCreate runs initView, initData and doInitData in that order, and doInitData ends in
 * openGPSSettings, which either registers this activity for GPS updates or shows the location-off
 * message. Each location fix stores latitude and longitude and sends a CommandHelper.getLookAround
 * query. Responses are handled in onBoardCast, which uses the shared isRefresh flag to decide
 * whether rows replace or extend the list. The filter dialog, the refresh gesture and the error
 * button all resend the query with the stored coordinates and sex.
 */
package com.briratec.acg.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.adapter.AroundAdapter;
import com.briratec.acg.model.AroundModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.view.SexDialog;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class LookAroundActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,SexDialog.OnSelectClickListener, AdapterView.OnItemClickListener, LocationListener {


    private LinearLayout mImageViewBack;
    private LinearLayout mLinearLayoutRight;
    private ImageView mImageViewRight;
    private TextView tvCenter;
    private XListView lv_list;

    private LinearLayout lay_loading;

    private List<AroundModel> list;
    private AroundAdapter adapter;
    private AQuery aq;
    private SexDialog dialog;
    private LocationManager locationManager;
    /**
     * Stays 0.0 until the first fix, so a refresh or filter choice made before then sends "0.0" as
     * both coordinates.
     */
    private double latitude;
    private double longitude;

    private RelativeLayout rl_netword_error;
    private RelativeLayout rl_no_data;
    private TextView tv_netword_error_refresh, tv_error;

    private int pageSize = 12;
    private int pageIndex = 1;
    /**
     * Every query in this class sends it; only the three dialog callbacks change it.
     */
    private int sex = 0;//0 所有  1 男  2 女

    /**
     * Starts true so the first result after a location fix replaces the list; onLoadMore is the
     * only place that sets it false.
     */
    private boolean isRefresh = true;
    /**
     * Set and cleared only by openGPSSettings, and read by the error button in onClick.
     */
    private boolean isLocationError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);
        initView();
        initData();
        doInitData();
    }

    @Override
    protected void initView() {
        mImageViewBack = (LinearLayout) this.findViewById(R.id.ll_title_bar_left);
        mLinearLayoutRight = (LinearLayout) this.findViewById(R.id.ll_title_bar_right);
        tvCenter = (TextView) this.findViewById(R.id.ll_title_center);
        mImageViewRight = (ImageView) this.findViewById(R.id.iv_right);
        lv_list = (XListView) findViewById(R.id.xlv_list);

        lay_loading = (LinearLayout) findViewById(R.id.ll_loading);

        rl_netword_error = (RelativeLayout) findViewById(R.id.rl_error);
        rl_no_data = (RelativeLayout) findViewById(R.id.no_data);
        tv_netword_error_refresh = (TextView) findViewById(R.id.tv_error_refresh);
        tv_error =(TextView) findViewById(R.id.tv_error_content);
        tvCenter.setText(R.string.look_around);
        mImageViewRight.setImageResource(R.drawable.ic_more);

        tv_netword_error_refresh.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
        mImageViewRight.setOnClickListener(this);

        mImageViewRight.setVisibility(View.VISIBLE);
        mLinearLayoutRight.setVisibility(View.GONE);

        // Only pull-to-refresh starts enabled; load-more stays disabled here.
        lv_list.setPullRefreshEnable(true);
        lv_list.setPullLoadEnable(false);
        lv_list.setXListViewListener(this);
        lv_list.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        aq = new AQuery(this);
        list = new ArrayList<>();
        adapter = new AroundAdapter(this, list);
        dialog = new SexDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnSelectClickListener(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void doInitData() {
        lv_list.setAdapter(adapter);
        //初始化地址，创建GPS listener()、
        openGPSSettings();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBoardCast(int what, Object... params) {
        // These resets run on every callback, whatever its result code, so a spinner never stays
        // up after a reply or error.
        lay_loading.setVisibility(View.GONE);
        rl_netword_error.setVisibility(View.GONE);
        lv_list.getFooterView().setState(0);
        lv_list.stopRefresh();
        lv_list.stopLoadMore();

        // 附近的人
        if (what == CommandHelper.RESULT_SUCCESS
                && params.length > 0
                && params[0].equals(CommandHelper.URL_LOOK_AROUND)) {
            closeProgressDialog();
            // isRefresh decides replace or append. A refresh replaces the rows and hides the no-data
            // view only when the result is non-empty; an empty result keeps the old rows and shows
            // the no-data view.
            // A load-more appends as is, so an empty page changes nothing.
            if (isRefresh) {
                List<AroundModel> users = (List<AroundModel>) params[1];
                if (users.size() > 0) {
                    list.clear();
                    list.addAll(users);
                    adapter.notifyDataSetChanged();
                    rl_no_data.setVisibility(View.GONE);
                } else{
                    rl_no_data.setVisibility(View.VISIBLE);
                }
            } else {
                List<AroundModel> users = (List<AroundModel>) params[1];
                list.addAll(users);
                adapter.notifyDataSetChanged();
            }
        }

        // An error for the post-list URL turns load-more off again.
        if (what == CommandHelper.WHAT_ERROR
                && params[0].equals(CommandHelper.POST_LIST_URL)) {
            lv_list.setPullLoadEnable(false);
        }

        // 加载数据异常
        if (what == CommandHelper.WHAT_NETWORK_ERROR) {
            // The full-screen error replaces the list only when no rows are shown; otherwise a
            // toast keeps the existing rows visible.
            if (list == null || list.size() == 0) {
                rl_netword_error.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.no_network_connection),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        //停止位置监听
        locationManager.removeUpdates(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_title_bar_left:
                finish();
                break;
            case R.id.tv_error_refresh:
                // isLocationError is set by openGPSSettings while GPS is off and cleared once it is
                // on, so this one button either opens the location settings or retries the query
                // with the stored coordinates.
                if(isLocationError){
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 0 is the one onActivityResult handles, so GPS state is checked
                    // again when the user comes back.
                    startActivityForResult(intent, 0);
                }else {
                    lay_loading.setVisibility(View.GONE);
                    // Passes 500 as the last argument, the same as a location fix, whereas refresh
                    // and filter choices pass 1.
                    CommandHelper.getLookAround(aq, this, String.valueOf(longitude),String.valueOf(latitude),"",sex,500);
                }
                break;
            case R.id.iv_right:
                dialog.show();
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (NetWorkUtil.isNetworkAvailable(this)) {
            isRefresh = true;
            // Pull-to-refresh resets paging and sets isRefresh so the reply in onBoardCast
            // replaces the rows rather than appending.
            pageIndex = 1;
            CommandHelper.getLookAround(aq, this, String.valueOf(longitude),String.valueOf(latitude),"",sex,1);
        } else {
            // Without this the refresh header would keep animating, because no request is sent and
            // onBoardCast never runs.
            lv_list.stopRefreshAnimation();
            Toast.makeText(this,
                    getResources().getString(R.string.no_network_connection),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetWorkUtil.isNetworkAvailable(this)) {
            // Only flips isRefresh so the next successful result is appended; no request is sent
            // from here.
            isRefresh = false;

        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.no_network_connection),
                    Toast.LENGTH_LONG).show();
            // Needed on the offline path because no callback will arrive to stop the footer.
            lv_list.stopLoadMore();
        }
    }

    /**
     * method desc：对话框所有按钮事件
     */
    @Override
    public void selectAll() {
        // The filter is stored before querying so later refreshes and retries keep it; isRefresh
        // is left as it was.
        sex = 0;
        CommandHelper.getLookAround(aq, this, String.valueOf(longitude),String.valueOf(latitude),"",sex,1);
        dialog.dismiss();
    }

    @Override
    public void selectMan() {
        // Same flow as selectAll, with sex 1.
        sex = 1;
        CommandHelper.getLookAround(aq, this, String.valueOf(longitude),String.valueOf(latitude),"",sex,1);
        dialog.dismiss();
    }

    @Override
    public void selectMen() {
        // Same flow as selectAll, with sex 2.
        sex = 2;
        CommandHelper.getLookAround(aq, this, String.valueOf(longitude),String.valueOf(latitude),"",sex,1);
        dialog.dismiss();
    }

    /**
     * method desc：点击item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int listPosition,
                            long id) {
        switch (parent.getId()) {
            case R.id.xlv_list:
                // The adapter's getItem result is cast to Integer and used as the index into list,
                // instead of listPosition.
                int position = (Integer) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(LookAroundActivity.this,
                        HomepageActivity.class);
                // The uid and nickname from the chosen row are passed as extras to
                // HomepageActivity.
                intent.putExtra("uid",
                        Integer.valueOf(list.get(position).getUser_info().getUid()));
                intent.putExtra("name", list.get(position).getUser_info().getNickname());
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    //设置GPS
    private void openGPSSettings() {
        // Only GPS is checked; if it is off, no other provider is tried.
        if (locationManager .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // With a 600000 ms (ten minute) minimum interval and 1000 m minimum distance, a new
            // fix, and therefore a new query, comes at most about every ten minutes or after
            // moving a kilometre.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 1000,this);
            // The dialog is closed by closeProgressDialog in onBoardCast, only on a successful
            // look-around result.
            showProgressDialog("正在定位");
            isLocationError = false;
        }else{
            // The network-error layout is reused for the location-off message, and its button text
            // is changed so onClick sends the user to settings.
            lay_loading.setVisibility(View.GONE);
            rl_netword_error.setVisibility(View.VISIBLE);
            tv_error.setText("怎么搞的，你定位都么开噢~ \n请在“设置-位置与安全服务中开启位置服务");
            tv_netword_error_refresh.setText("前往设置");
            isLocationError = true;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, leaving the previous coordinates and list untouched.
        if (location != null) {
            latitude = location.getLatitude(); //纬度
            longitude = location.getLongitude(); //经度
            // Clears any earlier error view before the new query, so a stale message does not
            // cover the results.
            rl_netword_error.setVisibility(View.GONE);
            CommandHelper.getLookAround(aq, this, String.valueOf(longitude),String.valueOf(latitude),"",sex,500);
            Log.d("666","lacation: "+location.getLatitude()+"/"+location.getLongitude());
        }
    }

    /**
     * Empty because LocationListener requires it and provider state is not used here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Enabling GPS while this screen is open does not register updates; that happens only through
     * openGPSSettings.
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Disabling GPS here neither shows the error view nor unregisters updates.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 0:
                // GPS is checked again regardless of resultCode, so turning location on in
                // settings starts updates and hides the error path on the next click.
                openGPSSettings();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
