/*
 * Shows a transparent, untitled, full-screen progress dialog that uses the
 * custom_my_progress_dialog layout. The constructor sets the window flags, the content and the
 * cancel rules, then calls setDialogFullScreen. That method hides the status and navigation bars,
 * and it sets the same flags again whenever the system reports a change in bar visibility.
 */
package com.belrevex.overseas.sdk.service.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrevex.overseas.sdk.R;

/**
 * 进度对话框，添加了全面屏操作
 */
public class MyProgressDialog extends Dialog {
    public MyProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除Title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.custom_my_progress_dialog);
        //返回键可收起dialog
        setCancelable(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        // A transparent background with zero dim leaves the screen behind fully visible, with no
        // grey overlay around the spinner.
        getWindow().setDimAmount(0);
        //全面屏
        setDialogFullScreen(this);
    }
    private void setDialogFullScreen(final Dialog dialog) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Android 4.4 以下使用低调模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // The anonymous listener below captures this value, so it is copied into a final local.
        final int uiOptions2 = uiOptions;
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions2);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // This runs on every reported change, so bars the user swipes into view are hidden
                // again.
                dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions2);
            }
        });
    }
}
