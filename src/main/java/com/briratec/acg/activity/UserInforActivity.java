/*
 * Edits the signed-in user's profile. initData fills the fields from BaseApplication.userModel.
 * Tapping the avatar opens the album, and onActivityResult copies the picked image into a cache
 * file kept in avatar. Save sends every field plus that file through CommandHelper.AlterUser
 * behind a progress dialog. onBoardCast closes the dialog, and when the status is 1 it stores the
 * returned UserModel and finishes with RESULT_OK.
 */
package com.briratec.acg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.model.UserModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.MyPhotoUtil;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 个人资料：昵称、性别、头像、QQ、签名、隐私、年龄
 */
public class UserInforActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks to recognise the album pick.
     */
    private static final int REQUEST_ALBUM = 1;

    private ImageView iv_avatar;
    private EditText et_nickname, et_age, et_qq, et_sign;
    private RadioButton rb_man, rb_woman;
    private CheckBox cb_privacy;
    /** 新选的头像，没选为 null */
    private File avatar;
    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_infor);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        iv_avatar = (ImageView) findViewById(R.id.iv_user_avatar);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_age = (EditText) findViewById(R.id.et_age);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_sign = (EditText) findViewById(R.id.et_sign);
        rb_man = (RadioButton) findViewById(R.id.rb_sex_man);
        rb_woman = (RadioButton) findViewById(R.id.rb_sex_woman);
        cb_privacy = (CheckBox) findViewById(R.id.cb_privacy);
        ((TextView) findViewById(R.id.ll_title_center)).setText(R.string.user_data);
        ((TextView) findViewById(R.id.tv_title_bar_right)).setText(R.string.save);
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
        findViewById(R.id.ll_title_bar_right).setVisibility(View.VISIBLE);

        findViewById(R.id.ll_title_bar_left).setOnClickListener(this);
        findViewById(R.id.ll_title_bar_right).setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        aq = new AQuery(this);
        UserModel user = BaseApplication.userModel;
        PhotoUtil.displayRoundFaceImage(user.getAvatar(), iv_avatar);
        et_nickname.setText(user.getUsername());
        // Sex "1" checks the man button and "2" the woman button. Any other value leaves both
        // unchecked.
        rb_man.setChecked("1".equals(user.getSex()));
        rb_woman.setChecked("2".equals(user.getSex()));
        et_age.setText(user.getAge());
        et_qq.setText(user.getQq());
        et_sign.setText(user.getSign());
        // The privacy box is checked only when getIs_qx is "1".
        cb_privacy.setChecked("1".equals(user.getIs_qx()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_left:
                finish();
                break;
            case R.id.iv_user_avatar:
                MyPhotoUtil.openAtlas(this, REQUEST_ALBUM);
                break;
            case R.id.ll_title_bar_right:
                // Maps the radio buttons back to the same codes: "1" for man, "2" for woman, and
                // "0" when neither is checked.
                String sex = rb_man.isChecked() ? "1" : rb_woman.isChecked() ? "2" : "0";
                showProgressDialog(getString(R.string.save_loading));
                // avatar stays null unless a picture was picked, so an unchanged avatar is sent as
                // null. The privacy flag goes as "1" or "0".
                CommandHelper.AlterUser(aq, this, et_nickname.getText().toString().trim(), sex, avatar,
                        et_qq.getText().toString().trim(), et_sign.getText().toString().trim(),
                        cb_privacy.isChecked() ? "1" : "0", et_age.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            // 相册给的是内容地址，先存成文件再上传
            File file = new File(getCacheDir(), "avatar.png");
            // try-with-resources closes both streams, even when the copy fails part way.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks and stops at the first read that returns 0 or less; -1
                // marks the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Set only after the whole copy succeeded. On IOException, avatar keeps its
                // earlier value and only a toast is shown.
                avatar = file;
                PhotoUtil.displayRoundFaceImage("file://" + file.getPath(), iv_avatar);
            } catch (IOException e) {
                ToastUtil.showShort(this, "读取图片失败");
            }
        }
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // The length check guards the read of params[3]. The server message is toasted whatever
        // the status.
        if (what == 1 && params.length > 3 && CommandHelper.URL_ALTER.equals(params[0])) {
            closeProgressDialog();
            ToastUtil.showShort(this, (String) params[1]);
            // Status 1 means saved: the app-wide user is replaced and the caller gets RESULT_OK.
            // Any other status keeps the screen open so the user can try again.
            if ((Integer) params[2] == 1) {
                BaseApplication.userModel = (UserModel) params[3];
                setResult(RESULT_OK);
                finish();
            }
        }
        // Codes 2 and 3 close the dialog, so it does not stay up after a failed save.
        if (what == 2 || what == 3) {
            closeProgressDialog();
            ToastUtil.showShort(this, getString(R.string.get_server_version_fail));
        }
    }
}
