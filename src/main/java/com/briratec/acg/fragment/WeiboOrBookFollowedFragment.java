/*
 * Shows the followed contacts that WeiboOrBookFriendFragment keeps in its static mFollowedDatas
 * list. If the host activity's intent has isFromWeibo set, the list uses WeiBoContactAdapter; if
 * not, it uses PhoneContactAdapter. Tapping a row opens HomepageActivity for that contact's uid.
 */
package com.briratec.acg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.adapter.PhoneContactAdapter;
import com.briratec.acg.adapter.WeiBoContactAdapter;
import com.briratec.acg.model.Contact;

/**
 * 基本说明：关注！
 */
public class WeiboOrBookFollowedFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private ListView lv_list;
    private View mRootView;
    /**
     * Created on the first click and reused after that. Each click overwrites its extras before
     * starting the activity.
     */
    private Intent intent=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The root view is inflated only once. Its loading indicator is hidden on every call.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_weibo_book_ly, null,true);
        }
        mRootView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lv_list = (ListView) mRootView.findViewById(R.id.id_list);
        lv_list.setOnItemClickListener(this);
        // Needs lv_list, which was just found, because the new adapter is set on it.
        onRefresh();

    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Any exception here, for example an out-of-range position or a uid that is not numeric,
        // is printed, and the click then does nothing.
        try{
            //某一项被点击了！
            if(intent==null){
                intent = new Intent(getActivity(), HomepageActivity.class);
            }

            // The click position indexes mFollowedDatas directly, which matches the rows because
            // the adapter was built from that same list.
            Contact contact = WeiboOrBookFriendFragment.mFollowedDatas.get(position);
            // The uid is stored as a string and sent as an int, so a non-numeric uid fails here.
            intent.putExtra("uid",Integer.parseInt(contact.getUid()));
            intent.putExtra("name","");

            startActivity(intent);//启动！
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void onRefresh(){

        BaseAdapter adapter = null;

        // A missing extra counts as false, which selects the phone-contact adapter.
        boolean isFromWeibo = getActivity().getIntent().getBooleanExtra("isFromWeibo",false);
        if(isFromWeibo){

            if(WeiboOrBookFriendFragment.mFollowedDatas != null){
                adapter = new WeiBoContactAdapter(getActivity(),WeiboOrBookFriendFragment.mFollowedDatas);
            }

        }else{//和PhoneContact一样的！

            if(WeiboOrBookFriendFragment.mFollowedDatas != null){
                adapter = new PhoneContactAdapter(getActivity(),WeiboOrBookFriendFragment.mFollowedDatas);
            }
        }
        // With no followed data, no adapter is set and the list keeps what it had. Any exception
        // from setAdapter is caught and ignored.
        if(adapter != null){
            try{
                lv_list.setAdapter(adapter);
            }catch (Exception e){
            }
        }

    }
}
