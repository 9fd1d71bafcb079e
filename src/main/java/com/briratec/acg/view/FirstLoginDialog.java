/*
 * A dialog that lets a new user pick tags from a grid and follow them in one request. Grid taps
 * flip the isSeleted flag on the caller's models in place and redraw through TagAdapter. The
 * button gathers the chosen ids and sends them through CommandHelper with this dialog as the
 * IResponse. onBoardCast then reports the result and closes the dialog when the server accepts.
 */
package com.briratec.acg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.R;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.FirstLoginModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.ToastUtil;

import java.util.List;

/**
 * Shows a new user some tags; a tap chooses or unchooses one (isSeleted 1 or 0), and the button
 * follows the chosen ones.
 */
public class FirstLoginDialog extends Dialog implements IResponse {

    private Context context;
    /**
     * The caller's list. Taps change its models' selection flags directly.
     */
    private List<FirstLoginModel> list;
    private TagAdapter adapter;

    public FirstLoginDialog(Context context, List<FirstLoginModel> list) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        this.context = context;
        this.list = list;
        setContentView(R.layout.dialog_first_login);
        // Must follow setContentView, since it looks up the grid and button in that layout.
        doInitFindView();
    }

    @Override
    public void doInitFindView() {
        MyGridView gridView = (MyGridView) findViewById(R.id.gv_first_login);
        adapter = new TagAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FirstLoginModel model = list.get(position);
                // Toggles between 1 and 0; any other stored value becomes 1.
                model.setIsSeleted(model.getIsSeleted() == 1 ? 0 : 1);
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.bt_first_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doInitData();
            }
        });
    }

    /** Follows the chosen tags; with none chosen the dialog just closes. */
    @Override
    public void doInitData() {
        StringBuilder ids = new StringBuilder();
        for (FirstLoginModel model : list) {
            if (model.getIsSeleted() == 1) {
                // Ids are joined with a trailing comma, so ids 3 and 7 are sent as "3,7,".
                ids.append(model.getTag_id()).append(",");
            }
        }
        if (ids.length() == 0) {
            dismiss();
        } else {
            CommandHelper.followTagList(new AQuery(context), this, ids.toString());
        }
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // The code reads params as the request URL, an Integer status and a message. Any other
        // what or URL shows the generic failure toast.
        if (what == 1 && params[0].equals(CommandHelper.URL_FOLLOW_TAG_LIST)) {
            ToastUtil.showShort(context, (String) params[2]);
            // The server's message is shown whatever the status, but only status 1 closes the
            // dialog so the user can retry.
            if ((Integer) params[1] == 1) {
                dismiss();
            }
        } else {
            ToastUtil.showShort(context, R.string.follow_tags_failed);
        }
    }

    private class TagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, so the text and both colours are set every time below to avoid
                // stale selection colours.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_first_login_tag, parent, false);
            }
            TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_first_login_tag);
            boolean chosen = list.get(position).getIsSeleted() == 1;
            tv_tag.setText(list.get(position).getTag_name());
            tv_tag.setBackgroundColor(context.getResources().getColor(chosen ? R.color.tag_selected : R.color.tag_normal));
            tv_tag.setTextColor(context.getResources().getColor(chosen ? R.color.white : R.color.text_gray));
            return convertView;
        }
    }
}
