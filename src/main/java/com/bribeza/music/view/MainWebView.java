/*
 * A final WebView that only passes its two layout-inflation constructors through to WebView and
 * adds no behaviour of its own.
 */
package com.bribeza.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public final class MainWebView extends WebView {
    private boolean initialized = false;

    public MainWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
