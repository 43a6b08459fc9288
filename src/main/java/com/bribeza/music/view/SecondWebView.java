/*
 * A WebView carrying two flags, loading and errorPage, that it never changes itself;
 * SecondWebViewFragment's WebViewClient sets them around page loads and reads them back for back
 * navigation and the delayed loading check.
 */
package com.bribeza.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SecondWebView extends WebView {

    /**
     * A flag to indicate if this second web view is loading content.
     * <br/>
     * Set to true when loading starts, and false when loading
     * finishes.
     */
    private boolean loading = false;

    /**
     * A flag to indicate if this second web view encounters
     * an error while loading
     */
    private boolean errorPage = false;

    /**
     * @see {@link android.webkit.WebView#WebView(android.content.Context)}
     */
    public SecondWebView(Context context) {
        super(context);
    }

    /**
     * @see {@link android.webkit.WebView#WebView(android.content.Context, android.util.AttributeSet, int)}
     */
    public SecondWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @see {@link android.webkit.WebView#WebView(android.content.Context, android.util.AttributeSet)}
     */
    public SecondWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stays true from onPageStarted until onPageFinished; the back button refuses to go back while
     * it is true.
     */
    public final boolean getLoading() {
        return loading;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final boolean getErrorPage() {
        return errorPage;
    }

    /**
     * Set true when the error page starts and false when any other page starts.
     */
    public final void setErrorPage(boolean errorPage) {
        this.errorPage = errorPage;
    }
}
