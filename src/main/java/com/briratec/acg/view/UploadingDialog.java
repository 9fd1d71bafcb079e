/*
 * An upload progress dialog that the caller drives through its setters for image, text, progress
 * and the failure buttons. The retry button calls grade() and the cancel button calls cancel().
 * The dialog does not close itself on either.
 */
package com.briratec.acg.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratec.acg.R;

/**
 * Shows the photo being uploaded, a line of text and the upload's progress. When an upload
 * fails, setVisibility(View.VISIBLE) shows the cancel and retry buttons (cancel() and grade()).
 */
public class UploadingDialog extends Dialog implements View.OnClickListener {

    public interface OnFinishClickListener {
        void cancel();

        void grade();
    }

    private OnFinishClickListener listener;
    private ImageView iv_image;
    private TextView tv_text;
    private ProgressBar pb_progress;
    private View ll_fail;

    public UploadingDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_uploading);
        // Back key and outside taps cannot close it, so only the caller can end the dialog.
        setCancelable(false);
        iv_image = (ImageView) findViewById(R.id.iv_upload);
        tv_text = (TextView) findViewById(R.id.tv_upload);
        pb_progress = (ProgressBar) findViewById(R.id.pb_upload);
        ll_fail = findViewById(R.id.ll_upload_fail);
        findViewById(R.id.bt_upload_cancel).setOnClickListener(this);
        findViewById(R.id.bt_upload_retry).setOnClickListener(this);
    }

    public void setOnFinishClickListener(OnFinishClickListener listener) {
        this.listener = listener;
    }

    public void setImage(Bitmap bitmap) {
        iv_image.setImageBitmap(bitmap);
    }

    public void setText(String text) {
        tv_text.setText(text);
    }

    /** Shows or hides the cancel and retry buttons. */
    public void setVisibility(int visibility) {
        // Changes only the failure button row; the dialog window itself is unaffected.
        ll_fail.setVisibility(visibility);
    }

    public void setProgress(int current, int total) {
        // Max goes first so progress is not clamped to an old max. With max 100, setting 300
        // before max 500 would show 100 instead of 60 percent.
        pb_progress.setMax(total);
        pb_progress.setProgress(current);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.bt_upload_retry) {
            // Retry maps to grade().
            listener.grade();
        } else {
            listener.cancel();
        }
    }
}
