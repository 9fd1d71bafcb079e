/*
 * Lets the user write a post with a title, content, labels and photos, then uploads each photo in
 * turn and submits the post. Commit on the title bar builds listImg from Bimp.drr, and uploadImage
 * sends one file. Each successful response stores the returned image id, advances uploadIndex and
 * posts message 9 to the handler, which either uploads the next file or calls
 * CommandHelper.addPost with the ids and labels. The post result comes back through onBoardCast;
 * on status 1 the shared Bimp picture state is cleared and UserPostActivity opens. The photo and
 * text fragments share one bottom container and are swapped with hide and show.
 */
package com.briratec.acg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.fragment.PhotoFragment;
import com.briratec.acg.fragment.TextFragment;
import com.briratec.acg.util.Bimp;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.FileUtil;
import com.briratec.acg.util.KeyBoardUtils;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.ContainsEmojiEditText;
import com.briratec.acg.view.FlowLayout;
import com.briratec.acg.view.UploadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishActivity extends BaseActivity implements View.OnClickListener, UploadingDialog.OnFinishClickListener {

    private LinearLayout mLinearLayoutLeft;
    private TextView mTextCenter;
    private LinearLayout mLinearLayoutRight;
    private ImageView mImageViewRight;
    private TextView mTextViewRight;
    private LinearLayout mLinearLayoutImage;
    private LinearLayout mLinearLayoutText;
    private FragmentManager mFragmentManager;
    private LinearLayout mLinearLayoutAddLabel;
    private FlowLayout mFLayout;
    private LinearLayout lay_loading;
    private RelativeLayout rl_netword_error;
    private TextView tv_netword_error_refresh;
    private ContainsEmojiEditText mEtTitle;
    private ContainsEmojiEditText mEtContent;
    private PhotoFragment pf;
    private TextFragment tf;
    private UploadingDialog loadDialog;
    private PreferencesCookieStore preferencesCookieStore;
    /**
     * Position in listImg of the file being uploaded; onStart also uses it to index Bimp.bmp for
     * the preview, so both lists must be in the same order. It only advances on a successful
     * upload.
     */
    private int uploadIndex = 0;
    /**
     * Cleared by cancel so that a response arriving afterwards is ignored and the upload chain
     * stops; set true again by each commit.
     */
    private boolean keepUploading = true;
    private AQuery aq;
    private HttpUtils http;
    /**
     * Label names chosen in SearchLabelActivity: sent to it as the starting selection, replaced by
     * its result and shown as tags in mFLayout.
     */
    private List<String> labels;
    /**
     * Local JPEG paths to upload, rebuilt on each commit from Bimp.drr.
     */
    private List<String> listImg;
    /**
     * Image ids returned by the server, in upload order; joined into the addPost request.
     */
    private List<String> listImgId;
    /**
     * Request code that matches the label picker's result in onActivityResult.
     */
    private static final int WHAT_TO_LABEL = 34577;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // Built before any request so that uploadImage can attach the session cookie to every
        // upload.
        preferencesCookieStore = new PreferencesCookieStore(getApplicationContext());
        doInitFindView();
        doInitData();
    }

    @Override
    public void doInitFindView() {
        lay_loading = (LinearLayout) findViewById(R.id.ll_loading);
        mLinearLayoutLeft = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        mLinearLayoutRight = (LinearLayout) findViewById(R.id.ll_title_bar_right);
        mImageViewRight = (ImageView) findViewById(R.id.iv_title_bar_right);
        mTextViewRight = (TextView) findViewById(R.id.tv_title_bar_right);
        rl_netword_error = (RelativeLayout) findViewById(R.id.rl_error);
        tv_netword_error_refresh = (TextView) findViewById(R.id.tv_error_refresh);

        mTextCenter = (TextView) findViewById(R.id.ll_title_center);
        mEtContent = (ContainsEmojiEditText) findViewById(R.id.et_content);
        mEtTitle = (ContainsEmojiEditText) findViewById(R.id.et_title);
        mFLayout = (FlowLayout) findViewById(R.id.fl_detail_lable);
        mLinearLayoutImage = (LinearLayout) findViewById(R.id.ll_image);
        mLinearLayoutText = (LinearLayout) findViewById(R.id.ll_text);
        mLinearLayoutAddLabel = (LinearLayout) findViewById(R.id.ll_add_label);

        mTextCenter.setText(R.string.compile);
        mLinearLayoutRight.setVisibility(View.VISIBLE);
        mImageViewRight.setVisibility(View.INVISIBLE);
        mTextViewRight.setText(R.string.commit);

        tv_netword_error_refresh.setOnClickListener(this);
        mLinearLayoutLeft.setOnClickListener(this);
        mTextCenter.setOnClickListener(this);
        mLinearLayoutImage.setOnClickListener(this);
        mLinearLayoutText.setOnClickListener(this);
        mLinearLayoutRight.setOnClickListener(this);
        mLinearLayoutAddLabel.setOnClickListener(this);
    }

    @Override
    public void doInitData() {
        loadDialog = new UploadingDialog(PublishActivity.this);
        loadDialog.setOnFinishClickListener(this);
        aq = new AQuery(PublishActivity.this);
        // The xUtils client gets a 5000 ms timeout, so a stalled upload reaches onFailure instead
        // of hanging.
        http = new HttpUtils(5 * 1000);
        labels = new ArrayList<>();
        listImg = new ArrayList<>();
        listImgId = new ArrayList<>();

        mFragmentManager = getSupportFragmentManager();
        // Opens on the photo tab: the photo button is highlighted and PhotoFragment is added to
        // bottom_view on first creation. The hide and show branch only runs when it is already
        // added.
        mLinearLayoutImage.setBackgroundColor(getResources().getColor(R.color.orange));
        mLinearLayoutText.setBackgroundColor(getResources().getColor(R.color.bg_title_bar));
        if (pf == null) {
            pf = new PhotoFragment();
        }
        if (pf.isAdded()) {
            if (tf != null) {
                mFragmentManager.beginTransaction().hide(tf).commitAllowingStateLoss();
            }
            mFragmentManager.beginTransaction().show(pf).commitAllowingStateLoss();
        } else {
            mFragmentManager.beginTransaction().add(R.id.bottom_view, pf).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Picked photos live in the shared Bimp lists and in a temporary directory, so leaving
        // clears both and the next publish starts empty.
        if(Bimp.bmp.size() > 0){
            Bimp.bmp.clear();
            Bimp.drr.clear();
            Bimp.max = 0;
            FileUtil.deleteDir();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_left:
                if(Bimp.bmp.size() > 0){
                    Bimp.bmp.clear();
                    Bimp.drr.clear();
                    Bimp.max = 0;
                    FileUtil.deleteDir();
                }
                finish();
                break;
            case R.id.ll_add_label:
                Intent intent = new Intent(PublishActivity.this, SearchLabelActivity.class);
                // The cast holds because labels is always created as an ArrayList in doInitData.
                intent.putStringArrayListExtra("label", (ArrayList<String>) labels);
                startActivityForResult(intent, WHAT_TO_LABEL);
                break;
            case R.id.ll_image:
                // Switching tabs closes the keyboard, moves the orange highlight and shows the
                // photo fragment. The first switch adds the fragment instead of showing it.
                KeyBoardUtils.closeKeybord(mEtContent, PublishActivity.this);
                mLinearLayoutImage.setBackgroundColor(getResources().getColor(R.color.orange));
                mLinearLayoutText.setBackgroundColor(getResources().getColor(R.color.bg_title_bar));
                if (pf == null) {
                    pf = new PhotoFragment();
                }
                if (pf.isAdded()) {
                    if (tf != null) {
                        mFragmentManager.beginTransaction().hide(tf).commitAllowingStateLoss();
                    }
                    mFragmentManager.beginTransaction().show(pf).commitAllowingStateLoss();
                } else {
                    mFragmentManager.beginTransaction().add(R.id.bottom_view, pf).commitAllowingStateLoss();
                }
                break;
            case R.id.ll_text:
                KeyBoardUtils.closeKeybord(mEtContent, PublishActivity.this);
                mLinearLayoutText.setBackgroundColor(getResources().getColor(R.color.orange));
                mLinearLayoutImage.setBackgroundColor(getResources().getColor(R.color.bg_title_bar));
                if (tf == null) {
                    tf = new TextFragment();
                }

                // TextFragment is created lazily and added on its first selection; after that the
                // two fragments are only hidden and shown, so their state is kept.
                if (tf.isAdded()) {
                    if (pf != null) {
                        mFragmentManager.beginTransaction().hide(pf).commitAllowingStateLoss();
                    }
                    mFragmentManager.beginTransaction().show(tf).commitAllowingStateLoss();
                } else {
                    mFragmentManager.beginTransaction().add(R.id.bottom_view, tf).commitAllowingStateLoss();
                }
                break;
            case R.id.ll_title_bar_right:
                String content = mEtContent.getText().toString().trim();
                String title = mEtTitle.getText().toString().trim();
                // Checks run in order: title and content must be non-empty after trimming, then at
                // least one photo, then at least one label. The first check that fails shows a
                // toast, and nothing is uploaded.
                if (content.length() > 0 && title.length() > 0) {
                    listImg.clear();
                    listImgId.clear();
                    // each commit uploads every photo again, also after a cancel or a refused post
                    uploadIndex = 0;
                    keepUploading = true;
                    if (Bimp.drr.size() <= 0) {
                        ToastUtil.showShort(PublishActivity.this, "至少一张图片···");
                    } else if (labels.size() <= 0) {
                        ToastUtil.showShort(PublishActivity.this, "至少添加一个标签···");
                    }else {
                        for (int i = 0; i < Bimp.drr.size(); i++) {
                            // Each picked path must have a '.' after its last '/'. For example,
                            // ".../IMG_12.png" gives "IMG_12", which becomes ROOT_PATH +
                            // "/sdpath/IMG_12.JPEG".
                            String fileName = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
                            listImg.add(FileUtil.ROOT_PATH + "/sdpath/" + fileName + ".JPEG");
                        }
                        // uploadIndex is 0 and listImg has at least one entry here, so the first
                        // upload always starts. Later files are sent from the handler.
                        if (uploadIndex <= listImg.size() - 1) {
                            uploadImage(listImg.get(uploadIndex));
                            loadDialog.show();
                        }
                    }
                } else {
                    ToastUtil.showShort(PublishActivity.this, "标题和内容不能为空！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends one file as the multipart field "file" in a POST that carries the user's uid, after
     * the stored cookie has been added to the client. Callbacks drive the dialog: onStart shows a
     * preview and a counter, and onFailure leaves uploadIndex unchanged so that grade re-sends the
     * same file.
     */
    public void uploadImage(String path) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path));
        CommandHelper.addCookie(preferencesCookieStore);
        http.configCookieStore(preferencesCookieStore);
        http.send(HttpRequest.HttpMethod.POST,
                "http://www.picboard.example/api/user/upload?uid=" + BaseApplication.userModel.getUid(),
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        loadDialog.show();
                        loadDialog.setImage(Bimp.bmp.get(uploadIndex));
                        // For example, the second of three photos shows "(2/3)".
                        loadDialog.setText("上传图片中（" + (uploadIndex + 1) + "/" + listImg.size() + "）");
                        // onStart sets the dialog's section to GONE, and onFailure sets it to
                        // VISIBLE again.
                        loadDialog.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // The long byte counts are converted through a String, so they must fit in
                        // an int or valueOf throws NumberFormatException.
                        int c = Integer.valueOf(String.valueOf(current));
                        int t = Integer.valueOf(String.valueOf(total));
                        loadDialog.setProgress(c, t);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadDialog.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (keepUploading) {
                            JSONObject json = JSONObject.parseObject(responseInfo.result);
                            // The response must contain data.dataList.img_id. Ids are added in the
                            // same order as the files are uploaded.
                            String id = json.getJSONObject("data").getJSONObject("dataList").getString("img_id");
                            listImgId.add(id);
                            // The progress is forced to full even if the last onLoading reported
                            // less.
                            loadDialog.setProgress(100, 100);
                            uploadIndex++;
                            // uploads the next image, or creates the post once all are uploaded
                            handler.sendEmptyMessage(9);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Baidu StatService needs onResume and onPause paired to measure time on this page.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Rebuilds every tag view from labels. Each click handler captures its index, so after a
     * removal the list is rebuilt to re-capture indexes that match the shortened list.
     */
    private void refreshView() {
        mFLayout.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            View view = LayoutInflater.from(PublishActivity.this).inflate(
                    R.layout.item_lable_tag, null);
            TextView tvTag = (TextView) view.findViewById(R.id.item_tag);
            final int position = i;
            tvTag.setTag(labels.get(i));
            tvTag.setText(labels.get(i));
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing by the captured position is only correct because refreshView runs
                    // right after and renumbers every remaining tag.
                    mFLayout.removeView(view);
                    labels.remove(position);
                    refreshView();
                }
            });
            mFLayout.addView(view);
        }
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // Any broadcast hides the loading and network-error views, whatever its kind.
        lay_loading.setVisibility(View.GONE);
        rl_netword_error.setVisibility(View.GONE);
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
            if (params[0].equals(CommandHelper.ADD_POST_URL)) {
                // For ADD_POST_URL, params holds [0] the URL, [1] the server message and [2] an
                // Integer status, where 1 means the post was accepted.
                int status = (Integer) params[2];
                if (status == 1) {
                    ToastUtil.showShort(PublishActivity.this, "发贴成功");
                    uploadIndex = 0;
                    loadDialog.dismiss();
                    // After a successful post, the shared photo lists and temporary files are
                    // cleared, as on back, before moving to the user's posts.
                    Bimp.bmp.clear();
                    Bimp.drr.clear();
                    Bimp.max = 0;
                    FileUtil.deleteDir();
                    Intent intent = new Intent(PublishActivity.this, UserPostActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // On a refused post the server's message is shown. The upload lists stay until
                    // the next commit clears them, and the photos are uploaded again.
                    ToastUtil.showShort(PublishActivity.this, (String) params[1]);
                    loadDialog.dismiss();
                }
            }
        }
        if (what == CommandHelper.WHAT_ERROR || what == CommandHelper.WHAT_NETWORK_ERROR) {
            ToastUtil.showShort(PublishActivity.this, R.string.no_network_connection);
            loadDialog.dismiss();
        }
        // Appends an emoji sent by the emoji panel and moves the cursor to the end. The content is
        // trimmed first, so "hi " plus a one-character emoji becomes "hi" plus the emoji, with the
        // cursor at 3.
        if(what == DownloadConfig.WHAT_ETIT_CHANGE){
            String emoji = (String) params[0];
            String text = mEtContent.getText().toString().trim();
            mEtContent.setText(text + emoji);
            int length = emoji.length() + text.length();
            mEtContent.setSelection(length);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed label pick is used. The whole list is replaced by the picker's result,
        // not merged with the old one.
        if(requestCode == WHAT_TO_LABEL && resultCode == RESULT_OK){
            labels.clear();
            labels.addAll(data.getStringArrayListExtra("label"));
            refreshView();
        }
    }

    @Override
    public void cancel() {
        keepUploading = false;
        loadDialog.dismiss();
    }

    @Override
    public void grade() {
        uploadImage(listImg.get(uploadIndex));
    }

    /**
     * Runs on the main thread. Message 9 comes from a successful upload and either starts the next
     * file or, once uploadIndex passes the last entry, submits the post.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    if (uploadIndex <= listImg.size() - 1) {
                        uploadImage(listImg.get(uploadIndex));
                    } else {
                        String content = mEtContent.getText().toString().trim();
                        String title = mEtTitle.getText().toString().trim();
                        StringBuffer imageIds = new StringBuffer();
                        StringBuffer labelNames = new StringBuffer();
                        // Every id and label is followed by a comma, so ids "a" and "b" become
                        // "a,b," with a trailing comma.
                        for (String imageId : listImgId) {
                            imageIds.append(imageId + ",");
                        }
                        for (String label : labels) {
                            labelNames.append(label + ",");
                        }
                        CommandHelper.addPost(aq, PublishActivity.this, title, content, labelNames.toString(), imageIds.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
