/*
 * Shows search results as rows with an icon, title, time and view count, and paints the first
 * match of the search key in the title red. Tapping a row opens the item's detail URL in
 * WebViewActivity and records a Baidu StatService event. The icon is loaded only when the user's
 * image-loading preference is on.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.acg.R;
import com.briratec.acg.activity.WebViewActivity;
import com.briratec.acg.model.DataModel;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.PreferencesUtil;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    private List<DataModel> list;
    /**
     * The search text whose first match in each title is highlighted; it is fixed for the life of
     * the adapter.
     */
    private String key;

    public SearchResultAdapter(Context context, List<DataModel> list, String key) {
        this.context = context;
        this.list = list;
        this.key = key;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the DataModel itself.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DataModel model = list.get(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_list, parent, false);
            vh = new ViewHolder();
            vh.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            vh.mImage = (ImageView) convertView.findViewById(R.id.img_cover);
            vh.mTextViewTitle = (TextView) convertView.findViewById(R.id.tv_name);
            vh.mTextViewTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.mTextViewLook = (TextView) convertView.findViewById(R.id.tv_look);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // indexOf finds only the first, case-sensitive match. For example, the title "one piece
        // news" with the key "piece" gives index 4, so the red span covers characters 4 up to 9.
        int stringIndex = model.getTitle().indexOf(key);
        if (stringIndex != -1) {
            SpannableStringBuilder style = new SpannableStringBuilder(model.getTitle());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            style.setSpan(span, stringIndex, stringIndex + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            vh.mTextViewTitle.setText(style);
        } else {
            // With no match the plain title is set, which also drops any span left on a recycled
            // row.
            vh.mTextViewTitle.setText(model.getTitle());
        }
        vh.mTextViewTime.setText(model.getTime());
        vh.mTextViewLook.setText(model.getView_count());

        vh.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.DETAIL_URL, model.getDetail_url());
                // The web view screen gets the detail URL and a fixed title string.
                intent.putExtra(WebViewActivity.TITLE,"正文");
                context.startActivity(intent);
                // Logs the "id_data_detail" event, with the item title as its label, after the
                // screen is started.
                StatService.onEvent(context, "id_data_detail", model.getTitle(), 1);
            }
        });

        // The icon is loaded only while PreferencesUtil.isLoadingImg() returns true.
        if (PreferencesUtil.isLoadingImg()) {
            PhotoUtil.displayWidthsImage(model.getIcon(), vh.mImage);
        }
        return convertView;
    }

    public class ViewHolder {
        RelativeLayout rl_item;
        ImageView mImage;
        TextView mTextViewTitle, mTextViewLook, mTextViewTime;
    }
}
