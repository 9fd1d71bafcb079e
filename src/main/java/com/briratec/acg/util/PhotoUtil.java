/*
 * Sends network images through Universal Image Loader's singleton. Each display method picks one
 * of five fixed option sets, which differ in disk caching, scaling and shape. The singleton must
 * have been initialized with a configuration before any call. readBitMap decodes a raw resource at
 * 16 bits per pixel.
 */
package com.briratec.acg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.InputStream;

/**
 * 网络图片的显示（ImageLoader）与本地图片资源的读取
 */
public class PhotoUtil {

    /** 只缓存在内存 */
    private static final DisplayImageOptions MEMORY = new DisplayImageOptions.Builder()
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /** 内存和存储卡都缓存 */
    private static final DisplayImageOptions LOCAL = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /** 按控件的宽高缩放 */
    private static final DisplayImageOptions WIDTHS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /** 圆形头像 */
    private static final DisplayImageOptions ROUND_FACE = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();

    /** 圆角 */
    private static final DisplayImageOptions ROUND = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. A 1000x1000 image takes about 2
     * MB instead of 4 MB, but it loses transparency.
     */
    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, MEMORY);
    }

    /**
     * This is the same as displayImage, except that downloads are also kept in the disk cache.
     */
    public static void displayLocal(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, LOCAL);
    }

    /**
     * EXACTLY scales the decoded image down to the target view's size before it is shown.
     */
    public static void displayWidthsImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, WIDTHS);
    }

    /**
     * Neither rounded option sets a bitmap config, so they keep the library's default colour depth
     * and transparency.
     */
    public static void displayRoundFaceImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, ROUND_FACE);
    }

    /**
     * Corners are rounded with a radius of 10 pixels.
     */
    public static void displayRoundImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, ROUND);
    }

    /**
     * 以省内存的方式读取本地图片资源
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A 500x400 image decodes to 400,000 bytes instead of 800,000.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        // decodeStream returns null if the resource is not a decodable image.
        return BitmapFactory.decodeStream(is, null, opt);
    }
}
