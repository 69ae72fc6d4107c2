package com.belrevex.overseas.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.service.base.MyProgressDialog;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

public class WebViewPurchaseActitivy extends Activity {

    private WebView mWebView;
    private FrameLayout mContent;
    /**
     * Layout params that make the WebView fill its RelativeLayout container.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public static final int request_purchase_code = 1000;
    public static final int result_purchase_success = 1001;
    public static final int result_purchase_Fail = 1002;
    /**
     * Used both as the request code for the SMS intent and as the result code when the page is
     * closed without success.
     */
    public static final int result_sms_code = 1002;

    /**
     * Written in onCreate and read by setUpWebView, so it must be assigned before setUpWebView
     * runs.
     */
    static String purchaseUrl;
    private MyProgressDialog loadingDialog;
    /**
     * Set to true by the page through the bridge; from then on Back finishes the activity instead
     * of walking back through the WebView history.
     */
    private boolean canClose = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setUpWebView, which passes this value to loadUrl.
        purchaseUrl = getIntent().getStringExtra("purchaseUrl");
        LogUtil.print("url:" + purchaseUrl);
        // Android rejects window features requested after content has been added, so this call has
        // to come before addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(this);
        setUpWebView();
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Util.setStatusBarColor(this, getResources().getColor(R.color.hl_pay_base_color));
        // Page callbacks are delivered on the main thread after onCreate returns, so the dialog
        // exists by the time onPageStarted shows it.
        if (null == loadingDialog) {
            loadingDialog = new MyProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Detaches the WebView from the view tree before it is destroyed.
        mContent.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        RelativeLayout webViewContainer = new RelativeLayout(this);
        mWebView = new WebView(this);
        mWebView.loadUrl(purchaseUrl);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes the bridge to page scripts as the global _script_2_java_, so the page can call,
        // for example, _script_2_java_.onSuccess(json).
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
        mWebView.setLayoutParams(FILL);
        // Kept hidden until onPageFinished makes it visible, so the loading dialog covers the
        // first load.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    private class TYWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtil.print("shouldOverrideUrlLoading url ==> "+url);
            if (url.startsWith("sms")) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    // Because the request code is result_sms_code, onActivityResult treats any
                    // return from the SMS app as a completed purchase.
                    startActivityForResult(intent, result_sms_code);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }else if(url.startsWith("intent://")){
                try {
                    Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and the selector means the parsed intent cannot name
                    // a target class, so it resolves only by action, data and the BROWSABLE
                    // category.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(url.startsWith("http:") || url.startsWith("https:")){
            }else{
                try {
                    if(url.startsWith("about:")){
                    }else{
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        // Starts the intent only when some activity can handle it, which avoids
                        // ActivityNotFoundException. The URL is consumed either way.
                        if(intent.resolveActivity(getPackageManager())!=null){
                            //只处理能响应的请求
                            startActivity(intent);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.shouldOverrideUrlLoading(webView,url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.print("onPageStarted url ==> "+url);
            super.onPageStarted(view, url, favicon);
            // No dialog is shown once the activity is finishing. The try/catch also guards show()
            // when the window is no longer valid.
            if (isFinishing()) {
                return;
            }
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.print("onPageFinished url ==> "+url);
            super.onPageFinished(view, url);
            if (isFinishing()) {
                return;
            }
            // Removes the container background and reveals the WebView, so the finished page
            // replaces the loading state.
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }


    @Override
    public void onBackPressed() {
        LogUtil.print("当前URL："+mWebView.getUrl());
        // Back steps through the page history until the page calls canClose; after that, or when
        // there is no history, the activity closes with result_sms_code.
        if (mWebView.canGoBack() && !canClose) {
            mWebView.goBack();
        } else {
            setResult(result_sms_code);
            finish();
        }
    }


    final class JavaScriptInterface {

        @JavascriptInterface
        public void canClose() {
            canClose = true;
        }

        @JavascriptInterface
        public void onSuccess(String jsonStr) {
            // The callback is notified before the result is set and the activity finishes.
            if(null != PayActivity.payCallback)
                PayActivity.payCallback.onSuccess();
            setResult(result_purchase_success);
            finish();
        }

        @JavascriptInterface
        public void doClose() {
            setResult(result_sms_code);
            finish();
        }

        @JavascriptInterface
        public void doFinish(String jsonStr) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.print("requestCode："+requestCode);
        LogUtil.print("resultCode："+resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Only the SMS request code is handled, and resultCode is not checked, so any return from
        // the SMS app counts as success.
        switch (requestCode) {
            case result_sms_code:
                if(null != PayActivity.payCallback)
                    PayActivity.payCallback.onSuccess();
                setResult(result_purchase_success);
                finish();
                break;
        }
    }

}
