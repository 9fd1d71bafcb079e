/*
 * Keeps the pictures chosen for a post in static lists shared by the whole app, and decodes image
 * files at a reduced size.
 */
package com.briratec.acg.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发贴时选中的图片：drr 为图片路径，bmp 为对应的图片
 */
public class Bimp {

    /**
     * Counts the drr paths already decoded into bmp; loading() in PhotoFragment advances it.
     */
    public static int max = 0;

    public static List<Bitmap> bmp = new ArrayList<Bitmap>();

    public static List<String> drr = new ArrayList<String>();

    /**
     * 读入图片，长宽都缩到 1000 像素以内
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating any pixels.
        options.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sample = 1;
        // The sample size doubles until both sides fit: for 3000x2000 it goes 1, 2, 4, and the
        // image is decoded at 750x500.
        while ((options.outWidth / sample) > 1000 || (options.outHeight / sample) > 1000) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = new BufferedInputStream(new FileInputStream(path));
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
