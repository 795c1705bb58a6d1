/*
 * Loads each image on a new thread. It reads from the URL-keyed disk cache first, and otherwise
 * downloads the image and saves it to that cache. Both the result and any failure are posted to
 * the main looper, so each callback runs on the main thread.
 */
package com.valtenor.prisaren.jxclient.lips.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程取图片（先看FileUtils的磁盘缓存），在主线程回调
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void onLoaded(Drawable drawable);

		void onError(Exception e);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					FileUtils cache = new FileUtils(null);
					Drawable drawable = null;
					if (cache.IsExistMd5URL(imageUrl)) {
						drawable = Drawable.createFromPath(cache.getMD5FileByURL(imageUrl));
					}
					// A cached file that fails to decode also triggers a fresh download.
					if (drawable == null) {
						InputStream in = new URL(imageUrl).openStream();
						drawable = Drawable.createFromStream(in, imageUrl);
						in.close();
						if (drawable == null) {
							// An undecodable stream counts as a failure, so onError is called
							// instead of onLoaded with null.
							throw new Exception("not an image: " + imageUrl);
						}
						cache.saveMD5FileByURL(drawable, imageUrl);
					}
					final Drawable loaded = drawable;
					handler.post(new Runnable() {
						public void run() {
							callback.onLoaded(loaded);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError(e);
						}
					});
				}
			}
		}.start();
	}
}
