/*
 * A WebView subclass whose only code is the layout constructor, passing context and XML attributes
 * straight to WebView.
 */
package com.valtenor.prisaren.jxclient.lips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 页面所用的WebView
 */
public class WebViewEx extends WebView {

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
