package com.bribeza.music.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.base.FlagStore;
import com.bribeza.base.MediaFolders;
import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.InstallTracker;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.base.util.StringUtils;
import com.bribeza.framework.widget.LoadingView;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ErrorEvent;
import com.bribeza.music.network.event.JsonEvent;
import com.bribeza.music.network.event.CloseMainPanelEvent;
import com.bribeza.music.network.event.SpinnerEvent;
import com.bribeza.music.network.event.StringEvent;

import java.io.File;

import org.json.JSONObject;

public class SecondWebViewFragment extends Fragment {
    /**
     * 载入中view
     */
    LoadingView loadingView;
    /**
     * 定义的空白View
     */
    View emptyView;
    /**
     * webview
     */
    SecondWebView webView;
    /**
     * 要加载的URL
     */
    String url;
    /**
     * 标题
     */
    private String title;
    /**
     * reload button
     */
    Button reloadButton;

    /**
     * progress spinner of the empty view
     */
    View progressView;

    /**
     * Read only in onCreateView, so setVisiblityOfHomeBtn after the view exists changes nothing
     * until the view is rebuilt.
     */
    boolean homeButtonVisible = true;

    /**
     * Set by loadUrl and consumed by the next onPageFinished, which clears history once so back
     * navigation cannot return to pages before that load.
     */
    boolean clearHistoryOnLoad = false;

    /**
     * If an error occurred in loading
     */
    boolean errorOccurred = false;

    /**
     * Posted 100 ms after a page finishes without error; onPageStarted removes it before showing
     * the error panel so a pending hide cannot close that panel again.
     */
    Runnable hideEmptyRunnable = new Runnable() {
        @Override
        public final void run() {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Ends the reload-in-progress state begun by the reload button; the isAdded check keeps
     * getResources from running on a detached fragment.
     */
    Runnable enableReloadRunnable = new Runnable() {
        @Override
        public final void run() {
            if (isAdded()) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                if (reloadButton != null) {
                    reloadButton.setTextColor(getResources().getColor(R.color.orangered));
                    reloadButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Marks that the error panel's texts and reload listener are built; they are set up once and
     * later error pages only reshow the panel.
     */
    boolean emptyShown = false;

    public SecondWebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        final View rootView = activity.getLayoutInflater().inflate(R.layout.fragment_webview_detail, null);
        loadingView = (LoadingView) rootView.findViewById(R.id.view_loading_container);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        ImageView close = (ImageView) rootView.findViewById(R.id.back_btn);
        TextView view_title = (TextView) rootView.findViewById(R.id.local_secondary_title);
        if (TextUtils.isEmpty(title)) {
            view_title.setText(R.string.navi_hot_music);
        } else {
            view_title.setText(title);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (webView != null) {
                    boolean canGoBack = webView.canGoBack();
                    // Steps back in WebView history only when no load is running, there is history
                    // and the last page did not fail; otherwise an ErrorEvent is posted instead.
                    if (!webView.getLoading() & canGoBack && !errorOccurred) {
                        webView.goBack();
                        return;
                    }
                }
                EventBusHelper.postEvent(new ErrorEvent());
            }
        });

        // On first view creation the WebView is looked up, configured and given the stored url; a
        // webView kept from an earlier view is only cleared of history, with no reload.
        if (webView == null) {
            webView = (SecondWebView) rootView.findViewById(R.id.webView1);
            initWebView();
            loadUrl(url, false);
        } else {
            webView.clearHistory();
        }

        final ImageView rightBtn = (ImageView) rootView.findViewById(R.id.close_btn);
        // When hidden through setVisiblityOfHomeBtn, the button keeps its layout visibility and
        // gets no click listener.
        if (homeButtonVisible) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    EventBusHelper.postEvent(new CloseMainPanelEvent());
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        // Routes an empty link through loadUrl when leaving the activity, which also replaces the
        // stored url.
        if (webView != null) {
            loadUrl("", false);
        }
        super.onDetach();
    }

    // 通用的load websites逻辑
    public void loadUrl(String link, boolean clear) {
        // 如果这个URL里面有参数uc_param_str的话，同时使用到了dn的参数但没有赋值的话，
        // 则需要把dn的值追加到链接上
        String dn = FlagStore.readString("f0451956b9a89f3a3be79eab63dfcac3");
        // Appends the dn value when the link has uc_param_str= and contains dn but no dn= pair;
        // for example ...?uc_param_str=dn becomes ...?uc_param_str=dn&dn= followed by the stored
        // value. A null link throws here.
        if (link.contains("uc_param_str=") && link.contains("dn") && !link.contains("dn=")) {
            link += "&dn=" + dn;
        }

        // The final link is kept so the reload button can load it again, and the clear flag waits
        // for onPageFinished.
        url = link;
        clearHistoryOnLoad = clear;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        if (webView != null) {
            try {
                WebSettings webSettings = webView.getSettings();
                // JavaScript must be on for pages to call download through the interface
                // registered below under the name yolo.
                webSettings.setJavaScriptEnabled(true);
                String userAgent = "Mozilla/5.0 (Linux; U; Android 5.1; en; Nexus 5 Build/LMY471) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Yolo/2.0.0.0 Mobile Safari/534.30";
                webSettings.setUserAgentString(userAgent);
                webView.addJavascriptInterface(this, "yolo");

                // Set WebView cache settings
                String mediaPath = MediaFolders.currentFolder;
                webSettings.setAppCachePath(StringUtils.concat(new String[]{mediaPath, File.separator, "cache"}));
                webSettings.setAppCacheEnabled(true);
                webSettings.setDatabasePath(StringUtils.concat(new String[]{mediaPath, File.separator, "databases"}));
                webSettings.setDatabaseEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                // Set WebView client
                webView.setWebViewClient(new WebViewClient() {
                    // Start time of the current page load in nanoseconds, -1 once measured
                    private long lastStartTime = 0;

                    @Override
                    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // 如果这里我们需要主动load一个empty页面的话，则是用的是url.error页面，下面需要对这个链接进行处理的
                        if (url.startsWith("http://url.error")) {
                            errorOccurred = true;
                            webView.setErrorPage(true);
                            if (isAdded()) {
                                if (emptyShown) {
                                    // Later error pages reshow the built panel and re-enable
                                    // reload after 500 ms, removing earlier posts first so only
                                    // one of each is pending.
                                    emptyView.removeCallbacks(hideEmptyRunnable);
                                    emptyView.setVisibility(View.VISIBLE);
                                    // 稍作停顿之后，再把执行标志位reset为enable操作，这样子可以保证至少0.5s的reset等待
                                    emptyView.removeCallbacks(enableReloadRunnable);
                                    emptyView.postDelayed(enableReloadRunnable, 500);
                                } else {
                                    emptyShown = true;
                                    emptyView.setVisibility(View.VISIBLE);
                                    TextView title = (TextView) emptyView.findViewById(R.id.title);
                                    TextView desc = (TextView) emptyView.findViewById(R.id.description);
                                    title.setText(getResources().getString(R.string.failed_to_load_content));
                                    desc.setText(R.string.failed_to_load_content_description);

                                    progressView = emptyView.findViewById(R.id.progress_bar_empty_view);
                                    reloadButton = (Button) emptyView.findViewById(R.id.btn_refresh);
                                    reloadButton.setText(getResources().getString(R.string.reload));
                                    reloadButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            // Reload loads the stored url with clear set, and the
                                            // button stays disabled until another error page posts
                                            // enableReloadRunnable.
                                            loadUrl(SecondWebViewFragment.this.url, true);
                                            progressView.setVisibility(View.VISIBLE);
                                            reloadButton.setEnabled(false);
                                            reloadButton.setTextColor(getResources().getColor(R.color.gray));
                                        }
                                    });
                                }
                            }
                        } else {
                            // Records the start for load timing and clears the error state, since
                            // a real page began.
                            lastStartTime = System.nanoTime();
                            errorOccurred = false;
                            webView.setErrorPage(false);
                        }
                        webView.setLoading(true);
                        // The loading view is shown at once and again after 400 ms if the view is
                        // still loading, covering anything that hid it meanwhile.
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.postDelayed(
                                new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (webView != null && webView.getLoading()) {
                                            loadingView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, 400);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public final void onPageFinished(WebView view, String url) {
                        webView.setLoading(false);
                        super.onPageFinished(view, url);
                        // -1 means this start was already measured, so each start is timed at most
                        // once; e.g. start 2,000,000,000 ns and finish 2,300,000,000 ns gives
                        // 300,000,000 ns. The error page's finish consumes the failed load's
                        // start, but errorOccurred blocks that report.
                        if (lastStartTime != -1) {
                            long currentTime = System.nanoTime() - lastStartTime;
                            lastStartTime = -1;
                            if (!errorOccurred && NetworkUtils.isNetworkAvailable()) {
                                StatsReporter.reportWebviewLoad(currentTime);
                            }
                        }
                        loadingView.setVisibility(View.GONE);
                        if (!errorOccurred) {
                            // The empty panel is hidden after a 100 ms delay, and only for a page
                            // that did not fail.
                            emptyView.postDelayed(hideEmptyRunnable, 100);
                        }

                        // Clears history once after a load requested with clear set, such as from
                        // the reload button.
                        if (clearHistoryOnLoad) {
                            webView.clearHistory();
                            clearHistoryOnLoad = false;
                        }
                        EventBusHelper.postEvent(new StringEvent(url));
                    }

                    @Override
                    public final void onReceivedError(WebView view, int errorCode,
                                                      String description, String failingUrl) {
                        errorOccurred = true;
                        // ignore normal error url while loading error url
                        if (!failingUrl.startsWith("http://url.error")) {
                            view.loadUrl("http://url.error");
                            StatsReporter.reportWebviewFail(errorCode,
                                    InstallTracker.isNewInstall(AppContext.context));
                        }
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                });
            } catch (Throwable e) {
                ExceptionUtils.logException(e);
            }

        }
    }

    @JavascriptInterface
    public void download(String strJson) {
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            EventBusHelper.postEvent(new JsonEvent(jsonObj));
        } catch (Throwable e) {
            ExceptionUtils.logError(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posts a SpinnerEvent every time the view is torn down, whether or not a load was
        // running.
        EventBusHelper.postEvent(new SpinnerEvent());
    }

    public void setVisiblityOfHomeBtn(boolean visible) {
        this.homeButtonVisible = visible;
    }

}
