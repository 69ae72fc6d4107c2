/*
 * Builds an Android system share intent for plain text, one or many images, or video, audio and
 * generic files, then starts it. Builder collects the activity, MIME type, title, text and either
 * one Uri or a Uri list; build() copies them into a ShareUtils. shareBySystem() checks them,
 * builds the intent for the MIME type and starts it only when some activity can handle it. On API
 * 19 and below, each matching receiver package is also granted read access to the shared Uris one
 * by one. Failed checks are logged and, when an activity exists, shown as a toast.
 */
package com.belrevex.overseas.sdk.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 系统分享
 */
public class ShareUtils {

    /**
     * Used for the package manager, for starting the share screen and for toasts; when null,
     * checkShareParams stops the share before anything else runs.
     */
    private Activity activity;
    private String contentType;
    /**
     * When set, the image and file branches share only this Uri and ignore shareUriList.
     */
    private Uri shareFileUri;
    private String shareTitle;
    private String shareTextContent;
    private ArrayList<Uri> shareUriList;

    /**
     * Reached only through Builder.build(); the Uri list is assigned by reference, so this object
     * and the builder hold the same list.
     */
    private ShareUtils(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.shareTextContent = builder.shareTextContent;
        this.shareFileUri = builder.shareFileUri;
        this.shareTitle = builder.shareTitle;
        this.shareUriList = builder.getShareUriList();
    }

    /**
     * Runs the check, builds the intent, then starts it. Nothing happens when no installed app can
     * take the intent, and any exception from building or starting is logged, not thrown.
     */
    public void shareBySystem() {
        if (checkShareParams()) {
            try {
                Intent shareIntent = createShareIntent();
                if (shareIntent != null) {
                    if (this.shareTitle == null) shareTitle = "";
                    // Checking for a handler first keeps startActivity from failing when no app
                    // accepts this action and type.
                    if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(shareIntent);
                    }
                }
            } catch (Exception exception) {
                LogUtil.e("分享异常：" + "Exception:" + exception);
            }
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private Intent createShareIntent() {
        Intent shareIntent = new Intent();
        // checkShareParams has already run, so contentType is non-empty here; a switch on a null
        // String would throw.
        switch (contentType) {
            case "text/plain":
                /**
                 * 要分享文本内容
                 */
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextContent);
                // The title extra is sent only above API 28; on 28 and below the chooser gets just
                // the text.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
                }
                shareIntent.setType("text/plain");
                break;
            case "image/*":
                /**
                 * 分享单张图片
                 */
                if (shareFileUri != null) {
                    //设置分享行为
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType(contentType);
                    //添加要分享的图片
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
                    //授予读取权限
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    LogUtil.e("shareFileUri:" + shareFileUri);
                    // Android 4.4 及以下需手动为可接收的应用授予读取权限
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        // The query must come after the action, type and extras are set, because
                        // receivers are matched against them. Each receiving package then gets
                        // read access to the Uri directly.
                        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            activity.grantUriPermission(packageName, shareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                } else {
                    /**
                     * 分享多张图片
                     */
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType(contentType);
                    LogUtil.e("shareFileUri:" + shareFileUri);
                    if (shareUriList != null && shareUriList.size() >= 0) {
                        LogUtil.e("shareFileUri:" + shareUriList.size());
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUriList);
                    }
                    // Grants go per package and per Uri: three receivers and two Uris give six
                    // grantUriPermission calls.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            for (Uri uri : shareUriList) {
                                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                    }
                }
                break;
            case "video/*":
            case "audio/*":
            // Video, audio and any-type shares use one path; unlike the image path, it also adds
            // the write-grant flag.
            case "*/*":
                /**
                 * 分享单个文件
                 */
                if (shareFileUri != null) {
                    //设置分享行为
                    shareIntent.setAction(Intent.ACTION_SEND);
                    //添加标志
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // 添加文件
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
                    // Also sets the Uri as the intent data, and the MIME type becomes contentType
                    // as passed in.
                    shareIntent.setDataAndType(shareFileUri, contentType);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            activity.grantUriPermission(packageName, shareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                } else {
                    /**
                     * 分享多个文件时需要添加shareUrlList
                     */
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The list is non-null here for the same reason as in the multi-image branch.
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUriList);
                    shareIntent.setType(contentType);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            for (Uri uri : shareUriList) {
                                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                    }
                }
                break;
            // Any other type returns a bare Intent with no action, type or extras.
            default:
                break;
        }
        return shareIntent;
    }

    /**
     * Returns false at the first failing rule, in this order: activity, type, text, then Uris. A
     * null activity is only logged, because a toast needs a context.
     */
    private boolean checkShareParams() {
        if (activity == null) {
            LogUtil.e("activity为空!");
            return false;
        } else if (TextUtils.isEmpty(contentType)) {
            String msg = "contentType 分享类型不能为空";
            LogUtil.e(msg);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            return false;
        } else if (contentType.equals("text/plain") && TextUtils.isEmpty(shareTextContent)) {
            String msg = "shareTextContent 分享内容不能为空";
            LogUtil.e(msg);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!contentType.equals("text/plain") && shareFileUri == null && shareUriList == null) {
            String msg = "文件路径不能为空!";
            LogUtil.e(msg);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Fluent builder whose setters return this. The activity is fixed in the constructor, and
     * nothing is checked until shareBySystem runs.
     */
    public static class Builder {

        private Activity activity;
        private String contentType;
        private String shareTitle;
        private String shareTextContent;
        private Uri shareFileUri;
        private ArrayList<Uri> shareUriList;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public String getContentType() {
            return contentType;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public Builder setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
            return this;
        }

        public String getShareTextContent() {
            return shareTextContent;
        }

        public Builder setShareTextContent(String shareTextContent) {
            this.shareTextContent = shareTextContent;
            return this;
        }

        public Uri getShareFileUri() {
            return shareFileUri;
        }

        public ArrayList<Uri> getShareUriList() {
            return shareUriList;
        }

        public Builder setShareUriList(ArrayList<Uri> shareUriList) {
            this.shareUriList = shareUriList;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        /**
         * Does no checking; invalid settings surface only when shareBySystem is called.
         */
        public ShareUtils build() {
            return new ShareUtils(this);
        }
    }

}
