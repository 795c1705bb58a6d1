/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: holds the default display
 * configuration. The app loads its pictures through AsyncImageLoader, so this cache stays empty.
 */
package com.lidroid.xutils;

import android.content.Context;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapUtils {
	private BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
	}

	public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
		defaultDisplayConfig = config;
	}

	/**
	 * Empty here, unlike xUtils, which clears its memory and disk caches.
	 */
	public void clearCache() {
	}
}
