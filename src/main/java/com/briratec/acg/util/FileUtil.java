/*
 * Deletes or writes the compressed post images kept in the sdpath folder under ROOT_PATH.
 */
package com.briratec.acg.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** 应用在存储卡上的目录；发贴前压缩的图片放在其下的 sdpath 中 */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/acg";

    /**
     * 删除发贴用的压缩图片目录
     */
    public static void deleteDir() {
        File dir = new File(ROOT_PATH + "/sdpath/");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // Only the files directly inside are removed first, so the folder itself stays if it holds
        // a subfolder.
        dir.delete();
    }

    /**
     * 把发贴的图片压缩存为 sdpath 下的 name.JPEG
     */
    public static void saveBitmap(Bitmap bm, String name) throws IOException {
        File dir = new File(ROOT_PATH + "/sdpath/");
        // Creates sdpath and its parent folders if they are missing; an existing folder is left as
        // it is.
        dir.mkdirs();
        // An existing file with the same name is overwritten.
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".JPEG"));
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
