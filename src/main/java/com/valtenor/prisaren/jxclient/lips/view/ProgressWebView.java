/*
 * A WebView subclass whose only code is the layout constructor, passing context and XML attributes
 * straight to WebView.
 */
package com.valtenor.prisaren.jxclient.lips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 带进度的WebView
 */
public class ProgressWebView extends WebView {

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
