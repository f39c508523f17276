/*
 * Shows web content in a WebView, either an HTML string passed in the Intent or a URL that it
 * loads by POST. The Intent supplies the title, isData, data and url extras. loadUrl sets up the
 * WebView and a progress client, then picks the content source from isData. MyWebChromeClient
 * passes page progress to pb, and onKeyDown sends the back key into the WebView's history before
 * it leaves the activity.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrero.R;

/**
 * 类功能描述:加载网页 e.g. WebActivity
 */

public class WebActivity extends BaseActivity {

    private ProgressBar pb;
    private String url;
    /**
     * Set in loadUrl: true means the page comes from the data extra, false means it comes from the
     * url extra.
     */
    private boolean isData;
    private WebView mWebView;
    private TextView titleTV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
        loadUrl();
    }

    private void init() {
        String title = getIntent().getStringExtra("title");
        titleTV = (TextView) findViewById(R.id.include_action_title);
        titleTV.setText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mWebView is assigned in loadUrl, which onCreate calls, so it exists before any key event
        // arrives.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadUrl() {
        pb = (ProgressBar) findViewById(R.id.web_pb);
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
        pb.setMax(100);
        mWebView = (WebView) findViewById(R.id.webView);

        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);// 不使用缓存
        mWebView.setWebChromeClient(new MyWebChromeClient());

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        isData = getIntent().getBooleanExtra("isData", false);
        if (isData) {
            String html = getIntent().getStringExtra("data");
            // For inline HTML, zoom and wide viewport are turned off again, overriding the
            // settings made above.
            mWebView.getSettings().setSupportZoom(false);
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.getSettings().setUseWideViewPort(false);
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            url = getIntent().getStringExtra("url");
            if(url == null){
                showToast(this,"没有发现地址,无法连接!");
            }else {
                if (!url.startsWith("http")) {
                    url = "http://".concat(url);
                }
                // 给url添加app=1标识
                if (url.endsWith("?")) {
                    url = url.concat("app=1");
                } else {
                    url = url.concat(url.contains("?") ? "&app=1" : "?app=1");
                }

                // The same app=1 pair is also sent as the form-style POST body.
                StringBuilder postData = new StringBuilder();
                postData.append("app=1");
                mWebView.postUrl(url, postData.toString().getBytes());
            }
        }
    }


    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb.setProgress(newProgress);
            // At 100 the load is complete and the bar is hidden.
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, RESULT_CANCELED included, closes the activity, while
        // RESULT_OK reloads the content.
        if (resultCode == RESULT_OK) {
            loadUrl();
        } else {
            finish();
        }
    }

}
