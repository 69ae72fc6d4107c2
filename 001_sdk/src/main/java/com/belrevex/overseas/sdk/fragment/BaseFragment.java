/*
 * Gives fragments a common base that stores the host activity on attach and sends navigation calls
 * to it. It also reports login results to in-process receivers and shows a progress dialog that is
 * created on first use. The host must be a BaseActivity, and mActivity is null until attach, so
 * the navigation, package-name and broadcast helpers need the fragment to be attached first.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.activity.BaseActivity;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.service.base.MyProgressDialog;

/**
 * Fragment的基类请继承它。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Both onAttach overloads assign this field, so it is set whichever one the platform calls; a
     * host that is not a BaseActivity throws ClassCastException at the cast.
     */
    protected BaseActivity mActivity;

    /**
     * Created on the first showLoading after attach and reused for every later show and dismiss.
     */
    private MyProgressDialog loadingDialog;

    protected BaseActivity getHoldingActivity() {
        return mActivity;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    /**
     * 新增Fragment
     *
     * @param fragment
     */
    public void addFragment(BaseFragment fragment) {
        // A null fragment is ignored without error; otherwise the call is handed to the host
        // activity's own back-stack handling.
        if (fragment != null)
            mActivity.addFragment(fragment);
    }

    /**
     * 新增Fragment
     *
     * @param fragment
     * @param isAddToBackstack
     */
    public void addFragment(BaseFragment fragment, boolean isAddToBackstack) {
        if (fragment != null)
            mActivity.addFragment(fragment, isAddToBackstack);
    }

    protected void removeFragment() {
        mActivity.removeFragment();
    }

    /**
     * Delegates to the host, so calling it before attach throws NullPointerException on mActivity.
     */
    public String getPackageName() {
        return mActivity.getPackageName();
    }

    protected void sendLoginSuccessBroadcast(LoginInfo loginInfo) {
        sendLoginResultBroadcast(true, loginInfo, "");
    }

    protected void sendLoginFailBroadcast(String msg) {
        sendLoginResultBroadcast(false, null, msg);
    }

    /**
     * Every intent carries "loginResult"; success adds the "user" extra and failure adds
     * "failMsg". For example, sendLoginFailBroadcast("timeout") sends loginResult=false and
     * failMsg="timeout" with no user. LocalBroadcastManager delivers it only to receivers in this
     * process that are registered for this action.
     */
    private void sendLoginResultBroadcast(boolean success, LoginInfo loginInfo, String failMsg) {
        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
        intent.putExtra("loginResult", success);
        if (success) {
            intent.putExtra("user", loginInfo);
        } else {
            intent.putExtra("failMsg", failMsg);
        }
        LocalBroadcastManager.getInstance(getHoldingActivity()).sendBroadcast(intent);
    }

    public void showLoading() {
        // Before attach mActivity is null, so no dialog is built and the second check makes the
        // call do nothing.
        if (loadingDialog == null && mActivity!= null) {
            loadingDialog = new MyProgressDialog(mActivity);
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // The isShowing check skips dismiss when the dialog was never shown or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
