/*
 * Describes one share: its type, channel, link, texts and preview image. The constructor loads the
 * app name; configure then derives the preview image URL and the link from ShareConfig state and
 * saved preferences, so shareSource and bannerEnabled must be set before it runs. The setters let
 * callers fill in the title, description and bitmap, or override the computed values.
 */
package com.ixvotec.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixvotec.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.SharedPrefs;

public class ShareInfo {

    private int shareType; // share content type
    private int shareChannel; // share channel type
    private String shareUrl; // url of website
    private String shareDescription; // description of message being shared
    private Bitmap previewBitmap; // bitmap of image for sharing
    private String previewImageUrl; // url of preview image for sharing
    private String shareTitle;
    private String appName;
    private int layoutStyle = 1;

    public ShareInfo() {
        // set default app name
        Context context = GameApp.appContext;
        // Needs GameApp.appContext to be set before any ShareInfo is created.
        appName = context.getResources().getString(R.string.app_name);
    }

	/**
	 * The preview is resolved before the link, and both may call ShareConfig.getUuid, so a uuid
	 * created in the first step is the one the link carries.
	 */
	public void configure(int shareType, int shareChannel) {
        this.shareType = shareType;
        this.shareChannel = shareChannel;
        
        
		loadPreviewImage(shareChannel);
        shareUrl = ShareConfig.getShareUrl(shareType, shareChannel);
    }
	
	private void loadPreviewImage(final int shareChannel) {
    			// A shareSource other than 0 or 1 leaves previewImageUrl as it was, which is null
    			// on a fresh object.
    			if (2 == shareChannel || 5 == shareChannel) {
    				if (1 == ShareConfig.shareSource) {
    					previewImageUrl = SharedPrefs.getString("key_screenshot_url", "");
                		if (TextUtils.isEmpty(previewImageUrl)) {
                        	// Fallback order: the saved screenshot URL, then the resource template
                        	// formatted with the uuid, then a fixed image.
                        	previewImageUrl = GameApp.appContext.getResources().getString(com.ixvotec.tiles2.R.string.result_page_screen_shoot_share_preview_img_url, ShareConfig.getUuid());
                        }
                		if (TextUtils.isEmpty(previewImageUrl)) {
                			previewImageUrl = "http://static.example/beta/tmp/005.jpg";
                		}
    				} else if (0 == ShareConfig.shareSource) {
    					// With the banner on, an empty saved banner URL falls back to the resource
    					// template; without the banner, only the saved preview URL is tried before
    					// the fixed image below.
    					if (ShareConfig.bannerEnabled) {
    						previewImageUrl = SharedPrefs.getString(
    								"key_share_bannner_url", "");
    						if (TextUtils.isEmpty(previewImageUrl)) {
    							previewImageUrl = GameApp.appContext
    									.getResources()
    									.getString(
    											com.ixvotec.tiles2.R.string.result_page_share_preview_img_url, ShareConfig.getUuid());
    						}
    					} else {
    		    			previewImageUrl = SharedPrefs.getString(
    		    					   "key_share_preview_image_url", "");
    					}
    					
    		    	   	// Reports 6351 when the fixed image had to be used and 6352 when a URL was
    		    	   	// found, keyed by the channel's code from ShareCodes.
    		    	   	int key = ShareCodes.toChannelCode(shareChannel);
    		    		if (TextUtils.isEmpty(previewImageUrl)) {
    		    			previewImageUrl = "http://static.example/beta/tmp/003-1.jpg";
    		    			ShareHelper.getInstance().reportShareData(key, 6351, 0, 0);
    		    		} else {
    		    			ShareHelper.getInstance().reportShareData(key, 6352, 0, 0);
    		    		}
    				}
    			} else if (6 == shareChannel || 8 == shareChannel) {
        			previewImageUrl = SharedPrefs.getString(
                            "key_top_charts_url", "");
                    if (TextUtils.isEmpty(previewImageUrl)) {
                    	previewImageUrl = GameApp.appContext.getResources().getString(com.ixvotec.tiles2.R.string.ranking_screen_shoot_share_preview_img_url, ShareConfig.getUuid());
                    }
    			} else if (7 == shareChannel || 9 == shareChannel) {
        			previewImageUrl = SharedPrefs.getString(
                			   "key_singles_ranking_url", "");
                    if (TextUtils.isEmpty(previewImageUrl)) {
                    	previewImageUrl = GameApp.appContext.getResources().getString(com.ixvotec.tiles2.R.string.ranking_screen_shoot_share_preview_img_url, ShareConfig.getUuid());
                    }
    			} else if (13 == shareChannel || 14 == shareChannel) {
    				previewImageUrl = "http://static.example/beta/tmp/001-1.png";
    			} else {
    				previewImageUrl = "http://static.example/beta/tmp/001-1.png";
                }
    }
    
	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * Replaces the link from configure; calling configure again recomputes both the link and the
	 * preview.
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareDescription() {
		return shareDescription;
	}

	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}

	public Bitmap getPreviewBitmap() {
		return previewBitmap;
	}

	public void setPreviewBitmap(Bitmap previewBitmap) {
		this.previewBitmap = previewBitmap;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	/**
	 * Overrides the computed preview; a later configure call overwrites it again.
	 */
	public void setPreviewImageUrl(String previewImageUrl) {
		this.previewImageUrl = previewImageUrl;
	}

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return this.shareType;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public int getShareChannel() {
        return this.shareChannel;
    }
}
