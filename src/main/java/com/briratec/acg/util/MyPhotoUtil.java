/*
 * Launches the camera or the gallery picker with startActivityForResult and turns a picked image's
 * address into a file path. takePhoto stores the captured picture under a time-based name kept in
 * the static localTempImageFileName, which the code handling the activity result can use to find
 * the file. Both launchers cast the Context to Activity, so they must be called with one.
 */
package com.briratec.acg.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;

import java.io.File;
import java.util.Date;

public class MyPhotoUtil {
	private final static String IMAGE_PATH = "";
	/**
	 * Name of the most recent capture file; it keeps its initial value until takePhoto runs with
	 * storage mounted.
	 */
	public static String localTempImageFileName = "acg";
	private  static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	private  static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);	
	/**
	 * Folder for captured photos, created on demand by takePhoto.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,"images/screenshots");

	public static void takePhoto(final Context context,final int requestCode) {
		String storageState = Environment.getExternalStorageState();
		// Without mounted external storage nothing is launched and the stored file name is
		// unchanged.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				localTempImageFileName = ""; 
				// The name is the current time in milliseconds plus .png; a reading of 12345 gives
				// 12345.png.
				localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
				File dir = FILE_PIC_SCREENSHOT;
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				File file = new File(dir, localTempImageFileName);
				// A file address for the target is passed as EXTRA_OUTPUT, so the camera app
				// writes the full picture there.
				Uri uri = Uri.fromFile(file);
				intent.putExtra("orientation", 0);					
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);							
				((Activity) context).startActivityForResult(intent,requestCode);
			} catch (ActivityNotFoundException e) {
			}
		}						
	    AlignmentSpan span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
        AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(25,true);
  	    SpannableStringBuilder spannable = new SpannableStringBuilder();
	    String dTitle ="请选择图片";
	    spannable.append(dTitle);
	    spannable.setSpan(span, 0, dTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    spannable.setSpan(span_size, 0, dTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * Opens a picker limited to images; the chosen item comes back to the activity's result
	 * handler under requestCode.
	 */
	public static void openAtlas(final Context context,final int requestCode){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * The file path of a picture the gallery picker returned: a content address is looked up in
	 * the media store.
	 */
	public static String getPath(Context context, Uri uri) {
		// This path is the result for non-content addresses and whenever the media store lookup
		// finds no row.
		String path = uri.getPath();
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Column 0 is the DATA column, the only one requested.
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path;
	}
}
