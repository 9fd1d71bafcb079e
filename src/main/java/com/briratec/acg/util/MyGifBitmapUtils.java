/*
 * Downloads pictures into an app images folder and shows each one in a GIF view, a plain ImageView
 * or a subsampling view, with a spring progress bar tracking the download. Every callback compares
 * a view's tag with the url before touching it, so a view already rebound to another url is left
 * alone. displayImage always sends a request through one shared HttpUtils; displayImage2 and
 * displayImage3 show a file already on disk at once and otherwise download with a fresh client.
 * The static http and bitmaps fields are created lazily on first use and then shared by all
 * callers.
 */
package com.briratec.acg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.briratec.acg.R;
import com.briratec.acg.adapter.QuTuAdapter;
import com.briratec.acg.view.SpringProgressView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MyGifBitmapUtils {
	
	/**
	 * Created once from the first caller's context; contexts passed on later calls are ignored.
	 */
	private static BitmapUtils bitmaps;	
	private static HttpUtils http;
	
	/**
	 * Lazily builds the shared client. Both cache expiries are set to 0 so responses are not
	 * reused from the HTTP cache, and up to 20 requests can run at once.
	 */
	public static HttpUtils GetHttpUtils(){
		if(null==http){
			http= new HttpUtils();
			http.configCurrentHttpCacheExpiry(0);
			http.configDefaultHttpCacheExpiry(0);	    	
	    	http.configRequestThreadPoolSize(20);        	
		}
    	return http;
	}
	
	/**
	 * Returns the same instance on every call after the first.
	 */
	public static BitmapUtils GetBitmapUtils(Context context){
		if(null==bitmaps)
			bitmaps=new BitmapUtils(context);
		return bitmaps;
	}
	
	/**
	 * Scales to exactly newWidth by newHeight with separate x and y factors, so the aspect ratio
	 * is not kept. For example, 200x100 to 100x100 uses factors 0.5 and 1.0. The final true turns
	 * on filtering while scaling.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
		
		  int width = bitmap.getWidth();
		  int height = bitmap.getHeight();
		  float scaleWidth = ((float) newWidth) / width;
		  float scaleHeight = ((float) newHeight) / height;
		  Matrix matrix = new Matrix();
		  matrix.postScale(scaleWidth, scaleHeight);
		  return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		 }
	
	/**
	 * 缓存路径图片
	 */
	public static void displayImage(final Context context, final String url, String name, final GifImageView gifView,final SpringProgressView progress, final SubsamplingScaleImageView subsa,final String type,final ImageView image,final TextView text) {
		// The bar is reset and shown before the request so a reused view does not keep the
		// previous image's progress.
		progress.setVisibility(View.VISIBLE);		
    	progress.setCurrentCount(0);    	
		final File file = new File(getImageDir(context), name);

		// Reassigns the static field with the shared instance, creating it if this is the first
		// use.
		http = GetHttpUtils();
		// The true and false are the xUtils autoResume and autoRename flags: an existing partial
		// file at this path is continued, and the target name is kept.
		http.download(url, file.getAbsolutePath(), true, false,
			new RequestCallBack<File>() {
				@Override
				public void onSuccess(ResponseInfo<File> response) {
					// A null type throws here; any value other than "gif" takes the still-image
					// branch.
					if (type.equals("gif")) {
						if (progress.getTag() != null
								&& progress.getTag().equals(url)) {
							progress.setVisibility(View.GONE);
						}
						if (gifView.getTag() != null
								&& gifView.getTag().equals(url)) {
							try {
								// only load the gif if it is not already shown
								if (gifView.getVisibility() != View.VISIBLE) {
									image.setVisibility(View.GONE);
									gifView.setVisibility(View.VISIBLE);
									// Decodes from the path the library reports for the finished
									// download rather than from file.
									GifDrawable gifFromFile = new GifDrawable(response.result.getAbsolutePath());
									gifView.setImageDrawable(gifFromFile);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// An unreadable GIF falls back to the placeholder drawable.
								gifView.setImageResource(R.drawable.icon_default_itmo_widths);
							}

						}
					} else {
						if (progress.getTag() != null
								&& progress.getTag().equals(url)) {
							progress.setVisibility(View.GONE);
						}
						// The ImageView is made visible first and swapped for the subsampling view
						// only when that view carries the same url too; with only the image tag
						// matching, no bitmap is set here and the ImageView keeps what it had.
						if(image.getTag()!=null&&image.getTag().equals(url)){
							if (subsa.getVisibility() != View.VISIBLE) {
								gifView.setVisibility(View.GONE);
								image.setVisibility(View.VISIBLE);
								try {
									if(subsa.getTag()!=null&&subsa.getTag().equals(url)){
										image.setVisibility(View.GONE);
										subsa.setVisibility(View.VISIBLE);
										subsa.setImage(ImageSource.uri(file.getAbsolutePath()));
									}
									// Asks the VM to collect garbage after handing a large picture
									// to a view.
									System.gc();
								} catch (Exception e) {
									e.printStackTrace();
									image.setImageResource(R.drawable.icon_default_itmo_widths);
								}
								

							}
						}
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A file already on disk, for example from an earlier download, is shown just
					// as on success. Unlike onSuccess, the bar is hidden without a tag check, and
					// the GIF is loaded even if gifView is already visible.
					if (file.exists()) {
							progress.setVisibility(View.GONE);
							if (type.equals("gif")) {
								if (gifView.getTag() != null
										&& gifView.getTag().equals(url)) {
									try {
										gifView.setVisibility(View.VISIBLE);
										image.setVisibility(View.GONE);
										GifDrawable gifFromFile = new GifDrawable(file);
										gifView.setImageDrawable(gifFromFile);
										
									} catch (Exception e) {
										e.printStackTrace();
										gifView.setImageResource(R.drawable.icon_default_itmo_widths);
									}
								}
							} else {
								if(image.getTag()!=null&&image.getTag().equals(url)){
									if (subsa.getVisibility() != View.VISIBLE) {
										gifView.setVisibility(View.GONE);
										image.setVisibility(View.VISIBLE);
										try {
											if(subsa.getTag()!=null&&subsa.getTag().equals(url)){
												image.setVisibility(View.GONE);
												subsa.setVisibility(View.VISIBLE);
												subsa.setImage(ImageSource.uri(file.getAbsolutePath()));
											}
											System.gc();
										} catch (Exception e) {
											e.printStackTrace();
											image.setImageResource(R.drawable.icon_default_itmo_widths);
										}
										

									}
								}
							}
					} else {
						// With nothing on disk, the bar is left visible at zero and both views are
						// hidden.
						if (progress.getTag() != null
								&& progress.getTag().equals(url)) {
							progress.setCurrentCount(0);
							progress.setVisibility(View.VISIBLE);
						}
						if (gifView.getTag() != null
								&& gifView.getTag().equals(url)) {
							gifView.setVisibility(View.GONE);
						}
						if (image.getTag() != null
								&& image.getTag().equals(url)) {
							image.setVisibility(View.GONE);
						}
					}

				};
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					if (progress.getTag() != null
							&& progress.getTag().equals(url)) {
						// The bar runs from 0 to 100: 300 of 1200 bytes gives 25. It only moves
						// forward, so a callback reporting a smaller share leaves it where it is.
						progress.setMaxCount(100);
						float loaded = current;
						float size = total;
						float percent = ((loaded / size) * 100);
						float shown = progress.getCurrentCount();
						if (percent > shown) { 
							progress.setCurrentCount(percent);
						}
					}
					super.onLoading(total, current, isUploading);
				}

			});
		
	}
	
	
	/**
	 * 缓存路径图片
	 */
	public static void displayImage2(final Context context, final String url, String name, final GifImageView gifView,final SpringProgressView progress, final SubsamplingScaleImageView subsa,final String type,final ImageView image,final TextView text) {
		// Unlike displayImage, a file already on disk is shown without any request. A download is
		// written to name.tmp and takes the name only once complete.
		progress.setVisibility(View.VISIBLE);		
    	progress.setCurrentCount(0);    	
		final File file = new File(getImageDir(context), name);
		// Only a complete file can match here, because unfinished downloads carry the .tmp suffix.
		if (file.exists()) {
				progress.setVisibility(View.GONE);				
				if (type.equals("gif")) {				

					// Unlike displayImage, a failed decode leaves the GIF view without a
					// placeholder.
					try {
						if (gifView.getTag() != null
								&& gifView.getTag().equals(url)) {
							gifView.setVisibility(View.VISIBLE);
							image.setVisibility(View.GONE);
							GifDrawable gifFromFile;
							gifFromFile = new GifDrawable(file);
							gifView.setImageDrawable(gifFromFile);
																		
						}
					} catch (Exception e) {
						e.printStackTrace();
						
					}

				} else {									
						if (image.getTag() != null && image.getTag().equals(url)) {
							gifView.setVisibility(View.GONE);
							image.setVisibility(View.VISIBLE);
							try {																		
								// Only the size is read first; an undecodable file gives a height
								// of -1 and a null bitmap, so the view gets no bitmap.
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(file.getPath(), options);
								// very tall images go to the subsampling view
								if(options.outHeight>4000){
									image.setVisibility(View.GONE);
									subsa.setVisibility(View.VISIBLE);
									subsa.setImage(ImageSource.uri(file.getAbsolutePath()));
								}else{
									// A height of 4000 or less, for example 3000, is decoded at
									// full size into the ImageView.
									image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
								}
								System.gc();
							} catch (Exception e) {
								e.printStackTrace();
							}
							

						}

				}

		} else {

			// A new client per request, so the shared client's cache and pool settings do not
			// apply.
			HttpUtils client = new HttpUtils();

			client.download(url, file.getAbsolutePath() + ".tmp", true, false,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> response) {
							// The rename result is not checked; from here on the code reads file,
							// not the .tmp path.
							response.result.renameTo(file);
							if (type.equals("gif")) {
								if (progress.getTag() != null
										&& progress.getTag().equals(url)) {
									progress.setVisibility(View.GONE);
								}
								if (gifView.getTag() != null
										&& gifView.getTag().equals(url)) {
									try {
										image.setVisibility(View.GONE);
										gifView.setVisibility(View.VISIBLE);
										GifDrawable gifFromFile;
										gifFromFile = new GifDrawable(file);
										gifView.setImageDrawable(gifFromFile);
										
									} catch (Exception e) {
										e.printStackTrace();
										
									}

								}
							} else {
								if (progress.getTag() != null
										&& progress.getTag().equals(url)) {
									progress.setVisibility(View.GONE);
								}	
								if (image.getTag() != null
										&& image.getTag().equals(url)) {
									gifView.setVisibility(View.GONE);
									image.setVisibility(View.VISIBLE);
									try {																		
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inJustDecodeBounds = true;
										BitmapFactory.decodeFile(file.getPath(), options);
										if(options.outHeight>4000){
											image.setVisibility(View.GONE);
											subsa.setVisibility(View.VISIBLE);
											subsa.setImage(ImageSource.uri(file.getAbsolutePath()));
										}else{
											image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
										}
										System.gc();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							
							if (progress.getTag() != null
									&& progress.getTag().equals(url)) {
								progress.setCurrentCount(0);
								progress.setVisibility(View.VISIBLE);
							}
							if (gifView.getTag() != null
									&& gifView.getTag().equals(url)) {
								gifView.setVisibility(View.GONE);
							}
							if (image.getTag() != null
									&& image.getTag().equals(url)) {
								image.setVisibility(View.GONE);
							}			

						};
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (progress.getTag() != null
									&& progress.getTag().equals(url)) {
								// Unlike the percent scale in displayImage, the bar here uses raw
								// byte counts, so its maximum is the file size.
								progress.setMaxCount(total);
								progress.setCurrentCount(current);
							}
							super.onLoading(total, current, isUploading);
						}

					});

		}
	}

	
	
	/**
	 * 缓存路径图片
	 */
	public static void displayImage3(final Context context, final String url, String name, final GifImageView gifView,final SpringProgressView progress, final SubsamplingScaleImageView subsa,final String type,final ImageView image,final TextView text,final QuTuAdapter adapter) {
		// Same flow as displayImage2, except that still images always go to the subsampling view
		// and a finished GIF triggers a refresh of the adapter.
		progress.setVisibility(View.VISIBLE);		
		progress.setCurrentCount(0);    	
		final File file = new File(getImageDir(context), name);
		if (file.exists()) {
				progress.setVisibility(View.GONE);				
				if (type.equals("gif")) {				

					try {
						if (gifView.getTag() != null
								&& gifView.getTag().equals(url)) {
							gifView.setVisibility(View.VISIBLE);
							image.setVisibility(View.GONE);
							GifDrawable gifFromFile;
							gifFromFile = new GifDrawable(file);
							gifView.setImageDrawable(gifFromFile);
																		
						}
					} catch (Exception e) {
						e.printStackTrace();						
                        gifView.setImageResource(R.drawable.icon_default_itmo_widths);						
					}

				} else {									
						// Still images are matched on the subsampling view's tag, not the
						// ImageView's, and are shown whatever their height.
						if (subsa.getTag() != null && subsa.getTag().equals(url)) {
							gifView.setVisibility(View.GONE);
							image.setVisibility(View.VISIBLE);
							try {																		
									image.setVisibility(View.GONE);
									subsa.setVisibility(View.VISIBLE);
									subsa.setImage(ImageSource.uri(file.getAbsolutePath()));
									System.gc();
							} catch (Exception e) {
								e.printStackTrace();
							}
							

						}

				}

		} else {
			HttpUtils client = new HttpUtils();
			// A fresh client per request, limited to 10 concurrent requests.
			client.configRequestThreadPoolSize(10);
			client.download(url, file.getAbsolutePath() + ".tmp", true, false,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> response) {
							response.result.renameTo(file);
							if (type.equals("gif")) {
								if (progress.getTag() != null
										&& progress.getTag().equals(url)) {
									progress.setVisibility(View.GONE);
								}
								if (gifView.getTag() != null
										&& gifView.getTag().equals(url)) {
									try {
										image.setVisibility(View.GONE);
										gifView.setVisibility(View.VISIBLE);
										GifDrawable gifFromFile;
										gifFromFile = new GifDrawable(file);
										gifView.setImageDrawable(gifFromFile);
										// Rebinds the adapter's rows once the GIF is set, so the
										// list redraws with the new content.
										adapter.notifyDataSetChanged();
									}
									 catch (Exception e) {
										e.printStackTrace();		
										gifView.setImageResource(R.drawable.icon_default_itmo_widths);	
									}

								}
							} else {
								if (progress.getTag() != null
										&& progress.getTag().equals(url)) {
									progress.setVisibility(View.GONE);
								}	
								if (subsa.getTag() != null
										&& subsa.getTag().equals(url)) {
									gifView.setVisibility(View.GONE);
									image.setVisibility(View.VISIBLE);
									try {																		
											image.setVisibility(View.GONE);
											subsa.setVisibility(View.VISIBLE);
											subsa.setImage(ImageSource.uri(file.getAbsolutePath()));
										System.gc();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (progress.getTag() != null
									&& progress.getTag().equals(url)) {
								progress.setCurrentCount(0);
								progress.setVisibility(View.VISIBLE);
							}
							if (gifView.getTag() != null
									&& gifView.getTag().equals(url)) {
								gifView.setVisibility(View.GONE);
							}
							// On failure the ImageView is matched and hidden by its own tag, while
							// the subsampling view used on success is left unchanged.
							if (image.getTag() != null
									&& image.getTag().equals(url)) {
								image.setVisibility(View.GONE);
							}			
							
						};
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (progress.getTag() != null
									&& progress.getTag().equals(url)) {
								progress.setMaxCount(100);
								float loaded = current;
								float size = total;
								float percent = ((loaded / size) * 100);
								float shown = progress.getCurrentCount();
								if (percent > shown) {
									progress.setCurrentCount(percent);
								}
							}
							super.onLoading(total, current, isUploading);
						}

					});

		}
	}

	/**
	 * With mounted external storage the result is the app's external files folder named by key;
	 * otherwise it is the internal files folder, which ignores key.
	 */
	public static File getFilesDir(Context context, String key) {
		return  isSdCardExist()?context.getExternalFilesDir(key):context.getFilesDir();
	}
	
	public static File getImageDir(Context context) {
		return getFilesDir(context,"images");
	}

	/**
	 * True only when the storage state is exactly MEDIA_MOUNTED, so read-only media also fall back
	 * to internal storage.
	 */
	public static boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);		 
	}
	
}
