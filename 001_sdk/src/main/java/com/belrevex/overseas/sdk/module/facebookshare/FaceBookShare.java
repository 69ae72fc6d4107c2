/*
 * Mutable holder for one share request, filled through setters and read back through getters.
 * Nothing checks that only one kind of content is set, so a caller may fill the link, photo and
 * video fields together.
 */
package com.belrevex.overseas.sdk.module.facebookshare;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

/**
 * What the game shares to Facebook: a link (url, quote), photos, or a video (uri, title,
 * description, the first photo as preview); a hashtag goes with any of them.
 */
public class FaceBookShare {
    private String url;
    private String quote;
    private String hashTag;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * here too.
     */
    private List<Bitmap> photos;
    /**
     * The video's location is held as a Uri, while the link url is a plain String.
     */
    private Uri uri;
    private String contentTitle;
    private String contentDescription;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public List<Bitmap> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Bitmap> photos) {
        this.photos = photos;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }
}
