/*
 * Combined SDK contract that joins the login and payment interfaces with exit handling, user data,
 * event reporting, third-party payment support checks, Facebook sharing and new-intent forwarding.
 */
package com.belrevex.overseas.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrevex.overseas.sdk.model.EventReportType;
import com.belrevex.overseas.sdk.module.facebookshare.FaceBookShare;

import java.util.Map;
import java.util.TreeMap;

/**
 * Both parent interfaces declare init, onResume and onDestroy with matching signatures, so an
 * implementation supplies one method for each.
 */
public interface IHLSdk extends OverseaLogin, OverseaPay {
    void exit(Activity activity, ExitCallback exitCallback);
    void setUserExtData(Activity activity, Map<String, String> value);
    void sendBIData(Context context,String eventName,final String otherValues, SendBICallback impl);

    void supportThirdPayShorttermOrCashcard(Context context,final ThirdPayCallback callBack);
    /**
     * Enum-keyed reporting is deprecated in favour of the string-named overload below.
     */
    @Deprecated
    void reportData(EventReportType eventName, final TreeMap<String, String> otherValues);
    void FacebookShareLink(FaceBookShare faceBookShare,FacebookShareCallback callback);
    void FacebookShareImage(FaceBookShare faceBookShare,FacebookShareCallback callback);
    void FacebookShareVideo(FaceBookShare faceBookShare,FacebookShareCallback callback);
    void reportData(String eventName, final TreeMap<String, String> otherValues);
    void onNewIntent(Activity act,Intent intent);
}
