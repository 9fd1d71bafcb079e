/*
 * Shows system messages in two row styles chosen by each SystemNewsModel's type. Type 1 rows show
 * a title, content, time and an arrow that is hidden when the message has no URL. Type 2 rows
 * describe a submitted post with one styled string built from a fixed prefix, the post title and
 * the content, colored gray, black and gray. getView inflates and binds new rows in one branch and
 * rebinds recycled rows through the stored holder. It relies on ListView returning only views of
 * the same type, so each holder cast matches its layout.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.SystemNewsModel;

import java.util.List;

public class SystemMessageAdapter extends BaseAdapter implements IResponse {
    private Context context;
    /**
     * Taken from the system service in the constructor and used for both row layouts.
     */
    private LayoutInflater inflater = null;
    private List<SystemNewsModel> list;
    /**
     * These match the values getType returns for the two row styles; a row with any other type
     * falls through both switches.
     */
    private final int VALUE_TYPE_ONE = 1;
    private final int VALUE_TYPE_TWO = 2;

    public SystemMessageAdapter(Context context,List<SystemNewsModel> list) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SystemNewsModel model = list.get(position);
        // The type is read first because both branches switch on it, and a recycled view always
        // comes from the same type pool.
        int type = getItemViewType(position);
        if(null==convertView){
            switch (type){
                case VALUE_TYPE_ONE:
                    ViewHolder1 vh1 = new ViewHolder1();
                    // Inflated with no parent, unlike the other adapters, which pass parent with
                    // attachToRoot false.
                    convertView = inflater.inflate(R.layout.item_message5,null);
                    vh1.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                    vh1.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    vh1.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                    vh1.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    vh1.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
                    convertView.setTag(vh1);
                    // A freshly inflated arrow is visible, so here it only needs hiding. The
                    // recycled branch below must set both states because the reused row may have
                    // been hidden earlier.
                    if (TextUtils.isEmpty(model.getUrl())) {
                        vh1.iv_right.setVisibility(View.GONE);
                    }
                    vh1.iv_cover.setImageResource(R.drawable.ic_messge4);
                    vh1.tv_title.setText(model.getMessage_title());
                    vh1.tv_time.setText(model.getCreate_time());
                    vh1.tv_desc.setText(model.getContent());
                    break;
                case VALUE_TYPE_TWO:
                    ViewHolder2 vh2 = new ViewHolder2();
                    convertView = inflater.inflate(R.layout.item_message4,null);
                    vh2.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                    vh2.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    vh2.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                    vh2.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    convertView.setTag(vh2);
                    vh2.iv_cover.setImageResource(R.drawable.ic_message5);
                    vh2.tv_title.setText(model.getMessage_title());
                    vh2.tv_time.setText(model.getCreate_time());
                    // The fixed prefix is seven characters long, including its trailing space, so
                    // the post title starts at index 7 and a single space follows it.
                    SpannableStringBuilder style = new SpannableStringBuilder("你提交的文章 " + model.getPost_title() + " " + model.getContent() );

                    // 设置指定位置的文字颜色
                    style.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // The black span runs from 7 to 8 plus the title length, covering the title
                    // and the space after it. For a five-character title with content "ok", the
                    // string has 15 characters: gray covers 0 to 7, black 7 to 13 and gray 13 to
                    // 15.
                    style.setSpan(new ForegroundColorSpan(Color.BLACK), 7, 8 + model.getPost_title().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(Color.GRAY), 8+model.getPost_title().length(), style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    vh2.tv_desc.setText(style);
                    break;
            }
        }else{
            switch (type){
                case VALUE_TYPE_ONE:
                    ViewHolder1 vh1 = (ViewHolder1) convertView.getTag();
                    vh1.iv_cover.setImageResource(R.drawable.ic_messge4);
                    vh1.tv_title.setText(model.getMessage_title());
                    vh1.tv_desc.setText(model.getContent());
                    vh1.tv_time.setText(model.getCreate_time());
                    // A recycled row may come from a message with or without a URL, so the arrow's
                    // visibility is set both ways.
                    if (TextUtils.isEmpty(model.getUrl())) {
                        vh1.iv_right.setVisibility(View.GONE);
                    } else {
                        vh1.iv_right.setVisibility(View.VISIBLE);
                    }
                    break;
                case VALUE_TYPE_TWO:
                    ViewHolder2 vh2 = (ViewHolder2) convertView.getTag();
                    vh2.iv_cover.setImageResource(R.drawable.ic_message5);
                    vh2.tv_title.setText(model.getMessage_title());
                    vh2.tv_time.setText(model.getCreate_time());
                    // Must build the same string and spans as the new-row branch; the two copies
                    // have to change together.
                    SpannableStringBuilder style = new SpannableStringBuilder("你提交的文章 " + model.getPost_title() + " " + model.getContent() );

                    // 设置指定位置的文字颜色
                    style.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(Color.BLACK), 7, 8 + model.getPost_title().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(Color.GRAY), 8+model.getPost_title().length(), style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    vh2.tv_desc.setText(style);
                    break;
            }
        }
        return convertView;
    }


    @Override
    public int getItemViewType(int position) {
        // The type comes from the model. ListView uses it to pick a pool of recycled views, so it
        // must be below getViewTypeCount.
        return list.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // A count of 3 allows type values 0, 1 and 2; only 1 and 2 have layouts here.
        return 3;
    }

    @Override
    public void doInitFindView() {

    }

    @Override
    public void doInitData() {

    }

    @Override
    public void onBoardCast(int what, Object... params) {

    }


    /**
     * Holder for type 1 rows, including the URL arrow.
     */
    class ViewHolder1{
        ImageView iv_cover,iv_right;
        TextView tv_title,tv_desc,tv_time;
    }

    /**
     * Holder for type 2 rows, which have no arrow.
     */
    class ViewHolder2{
        ImageView iv_cover;
        TextView tv_title,tv_desc,tv_time;
    }

}
