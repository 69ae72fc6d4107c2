/*
 * Shows Facebook share dialogs for links, photos and videos from one Activity and passes the
 * outcome to a caller-supplied FacebookShareCallback. getInstance builds or rebuilds the shared
 * helper, whose constructor registers one result listener on its ShareDialog. Each share method
 * checks its input, stores its callback in facebookShareCallback and then shows the dialog. The
 * Activity must forward its onActivityResult here so the CallbackManager can route the dialog's
 * result back to that listener. Because the stored callback is shared state, a result that arrives
 * after a later share call goes to the newer callback.
 */
package com.belrevex.overseas.sdk.module.facebookshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.api.FacebookShareCallback;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton around one ShareDialog. While shareEnabled is false every public method returns at once and
 * never calls the callback it was given.
 */
public class FacebookHelper {

    /**
     * Built once per helper and registered with the forwarding listener; every share method reuses
     * it.
     */
    private ShareDialog shareDialog;

    /**
     * Written by each share method just before it shows the dialog and read by the listener only
     * when a result arrives.
     */
    private FacebookShareCallback facebookShareCallback;

    /**
     * Receives activity results through onActivityResult and hands the dialog's result to the
     * registered listener.
     */
    private CallbackManager callbackManagerInstance;

    private static FacebookHelper mInstance;

    /** The Activity the dialog shows from; a call with another Activity builds a new helper. */
    private Activity activity;

    /**
     * This is static and only getInstance clears it. The app id is read from the Activity each
     * helper is built for, and once disabled the helper stays disabled for the life of the process.
     */
    private static boolean shareEnabled = true;

    public synchronized static FacebookHelper getInstance(Activity context) {
        // The Activity is compared by reference, so a recreated Activity gets a new helper with
        // its own dialog, and the old helper's stored callback is left behind.
        if (mInstance == null || mInstance.activity != context) {
            String app_id = context.getString(R.string.facebook_app_id);
            // An empty value or the literal placeholder text means the resource was never filled
            // in, so sharing is switched off.
            if (TextUtils.isEmpty(app_id) || "${facebook_app_id}".equals(app_id)) {
                shareEnabled = false;
            }
            mInstance = new FacebookHelper(context);
        }
        return mInstance;
    }

    /**
     * When disabled, shareDialog and callbackManagerInstance stay null, so every method that uses
     * them must check shareEnabled first.
     */
    private FacebookHelper(Activity context) {
        activity = context;
        if (!shareEnabled) return;
        callbackManagerInstance = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(context);

        // The listener reads facebookShareCallback when a result comes in rather than capturing
        // one callback, which is why the share methods only need to set the field.
        shareDialog.registerCallback(callbackManagerInstance, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                String postid = result.getPostId();
                // A null or empty post id becomes "" so the callback is never handed null.
                if (TextUtils.isEmpty(postid)) {
                    postid = "";
                }
                LogUtil.e("Facebook share Image:" + postid);
                if (facebookShareCallback != null) {
                    facebookShareCallback.onSuccess(postid);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.e("Facebook share onCancel");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                String message = e.getMessage();
                // Same as the post id: a null message is passed on as "".
                if (TextUtils.isEmpty(message)) {
                    message = "";
                }
                LogUtil.e("Facebook share Image error:" + message);
                if (facebookShareCallback != null) {
                    facebookShareCallback.onError(message);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!shareEnabled) return;
        // Without this forwarding the dialog's result never reaches the listener, and no callback
        // fires.
        callbackManagerInstance.onActivityResult(requestCode, resultCode, data);
    }

    public void shareLink(FaceBookShare share, FacebookShareCallback callback) {
        if (!shareEnabled) return;
        // Input errors go straight to the given callback and leave facebookShareCallback
        // unchanged.
        if (share == null || TextUtils.isEmpty(share.getUrl())) {
            callback.onError("url is empty");
            return;
        }
        // Stored before the canShow check so the listener already has it when the dialog reports
        // back.
        facebookShareCallback = callback;
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(share.getUrl())).setQuote(share.getQuote());
            // The quote is passed as given; the hashtag is added only when it is non-empty.
            if (!TextUtils.isEmpty(share.getHashTag())) {
                builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(share.getHashTag()).build());
            }
            shareDialog.show(builder.build());
        } else {
            // When canShow reports false no dialog appears and the error is reported at once.
            callback.onError("Dialog can't show.");
        }
    }

    public void shareImage(FaceBookShare share, FacebookShareCallback callback) {
        if (!shareEnabled) return;
        if (share == null || share.getPhotos() == null || share.getPhotos().isEmpty()) {
            callback.onError("photo is empty");
            return;
        }
        facebookShareCallback = callback;
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            List<SharePhoto> photoList = new ArrayList<>();
            // Each Bitmap becomes its own SharePhoto, so three bitmaps are shared as one post with
            // three photos.
            for (Bitmap bitmap : share.getPhotos()) {
                photoList.add(new SharePhoto.Builder().setBitmap(bitmap).build());
            }
            SharePhotoContent.Builder builder = new SharePhotoContent.Builder().addPhotos(photoList);
            if (!TextUtils.isEmpty(share.getHashTag())) {
                builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(share.getHashTag()).build());
            }
            shareDialog.show(builder.build());
        } else {
            callback.onError("Dialog can't show.");
        }
    }

    public void shareVideo(FaceBookShare share, FacebookShareCallback callback) {
        if (!shareEnabled) return;
        // Only the Uri is required; title, description, preview photo and hashtag are optional.
        if (share == null || share.getUri() == null) {
            callback.onError("video is empty");
            return;
        }
        facebookShareCallback = callback;
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            ShareVideoContent.Builder builder =
                    new ShareVideoContent.Builder().setVideo(new ShareVideo.Builder().setLocalUrl(share.getUri()).build())
                            .setContentDescription(share.getContentDescription()).setContentTitle(share.getContentTitle());
            // Only the first bitmap is used, as the preview photo; any others are ignored.
            List<Bitmap> photos = share.getPhotos();
            if (photos != null && !photos.isEmpty()) {
                builder.setPreviewPhoto(new SharePhoto.Builder().setBitmap(photos.get(0)).build());
            }

            if (!TextUtils.isEmpty(share.getHashTag())) {
                builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(share.getHashTag()).build());
            }

            shareDialog.show(builder.build());
        } else {
            callback.onError("Dialog can't show.");
        }
    }
}
