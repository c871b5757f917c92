package com.mimeren.basemodule.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mimeren.basemodule.widget.MWebView;

/**
 * Web page screen. Loads the intent extra "url"; the bar shows the extra "title", or the page's
 * own title when no "title" was given. Back goes back in the page history first.
 */
public abstract class NormalWebActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    protected abstract MWebView getWebView();

    protected abstract TextView getTitleView();

    protected abstract View getBackView();

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        getBackView().setOnClickListener(v -> onBackPressed());
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            getTitleView().setText(title);
        }
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                if (TextUtils.isEmpty(title)) {
                    getTitleView().setText(pageTitle);
                }
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            getWebView().loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        MWebView webView = getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showDialog() {
    }

    @Override
    public void hideDialog() {
    }
}
