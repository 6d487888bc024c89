/*
 * Plain holder for what a share hands to a platform module: app id and name, title, description,
 * link, preview image URL and bitmap. Each setter replaces one field, and fields left unset stay
 * null.
 */
package com.ixvotec.sharebase;

import android.graphics.Bitmap;

/**
 * 分享内容: what a share hands to a platform module.
 */
public class ShareData {

    private String appId;
    private String appName;
    private String shareTitle;
    private String shareDescription;
    private String shareUrl;
    private String previewImageUrl;
    /**
     * A bitmap already in memory, kept next to the preview URL; this class does not convert
     * between the two.
     */
    private Bitmap previewBitmap;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The picture's path, in the flows that share one.
     */
    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    public Bitmap getPreviewBitmap() {
        // Returns the same Bitmap object that was set, so changes to it are seen by every holder.
        return previewBitmap;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }
}
