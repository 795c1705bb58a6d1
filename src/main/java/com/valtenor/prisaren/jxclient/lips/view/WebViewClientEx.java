/*
 * A WebViewClient that stores the Context given to its constructor in a protected field and
 * overrides no callbacks.
 */
package com.valtenor.prisaren.jxclient.lips.view;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * 页面在本WebView中打开
 */
public class WebViewClientEx extends WebViewClient {
	protected Context context;

	public WebViewClientEx(Context context) {
		this.context = context;
	}
}
