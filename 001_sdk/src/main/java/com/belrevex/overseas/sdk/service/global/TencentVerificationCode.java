/*
 * Shows a full-screen dialog whose WebView loads a hosted captcha page. Each time a page finishes
 * loading, it calls that page's openVerify function with the captcha app id read from
 * BelrevexChannelInfo. The constructor's MessageCallback is given to a JsBridge that is exposed to
 * the page as jsContext. Links with the page's scheme and host stay in the WebView, and other
 * links go to an external app. Back steps through WebView history. Once no history remains, it
 * dismisses the dialog, and if the game activity exists, it broadcasts a login failure and
 * finishes the host activity.
 */
package com.belrevex.overseas.sdk.service.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.api.MessageCallback;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

/**
 * 说明：腾讯验证码
 */
public class TencentVerificationCode extends Dialog {

    private WebView webview;
    private MessageCallback messageCallback;
    private String BELREVEX_SIGN_URL = "https://sdk.vendor.example/access_open_api/verify_code.html";
    //腾讯验证码 appid
    private String captchaAppId;

    //上下文
    private Context mContext;

    public TencentVerificationCode(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /**
     * Use this constructor. The theme-only one leaves mContext and messageCallback unset, and
     * onCreate casts mContext to Activity.
     */
    public TencentVerificationCode(Context context, MessageCallback messageCallback) {
        this(context, R.style.TencentVerificationCodeDialog);
        mContext = context;
        this.messageCallback = messageCallback;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setFullScreen((Activity) mContext);
        setContentView(R.layout.hl_webview_sign);
        setWebViewInit();
        // The id is read after loadUrl starts, but it is used only in onPageFinished. That
        // callback runs after onCreate returns, so the id is set before the first openVerify call.
        captchaAppId = BelrevexChannelInfo.getInstance().getCaptchaAppId();
    }


    private void setWebViewInit() {
        webview = findViewById(R.id.hl_webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl(BELREVEX_SIGN_URL);
        webview.addJavascriptInterface(new JsBridge(messageCallback), "jsContext");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //  根据传入的参数再加载一个网页
                if (isSignPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        LogUtil.e("无法打开链接:" + url);
                    }
                }
                // The method returns true in both branches, so the WebView never loads the URL
                // itself. Either it was reloaded explicitly or it was handed off to another app.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The id is placed between single quotes; for example, an id of 123 yields
                // javascript:openVerify('123').
                String jsMethodName = "javascript:openVerify('" + captchaAppId + "')";
                // 注意调用的JS方法名要对应上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(jsMethodName, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogUtil.e("javaScript回调函数:" + value);
                        }
                    });
                } else {
                    webview.loadUrl(jsMethodName);
                }
            }
        });
    }

    private boolean isSignPage(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(BELREVEX_SIGN_URL);
        // Only the scheme and host are compared, ignoring case. A different path still counts as
        // the sign page, but the same host over another scheme does not.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A repeated back event goes to the closing branch even while history remains. Only
            // the first press steps back one page.
            if (webview.canGoBack() && event.getRepeatCount() == 0) {
                webview.goBack();//返回上一页面
            } else {
                dismiss();
                if(null!= HLSdk.instance && null != HLSdk.instance.getGameActivity()){
                    //发布广播
                    Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR");
                    // failMsg carries the string resource id as an int extra, not the resolved
                    // text.
                    intent.putExtra("loginResult", "SECRET_VERITY_LIMIT");
                    intent.putExtra("failMsg", R.string.hl_dialog_verification_code);
                    LocalBroadcastManager.getInstance(HLSdk.instance.getGameActivity()).sendBroadcast(intent);
                    ((Activity) mContext).finish();
                }
            }
        }
        // The method returns true for every key, so keys other than back do nothing while this
        // dialog has focus.
        return true;
    }
}
