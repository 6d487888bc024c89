/*
 * Holds the current share's state as static fields used across the share code, and builds the
 * links a share points to. The host is read from cloud configuration once, at class load, so later
 * cloud updates leave sharesUrl and shareHtmlUrl unchanged for the rest of the process.
 */
package com.ixvotec.share;

import android.text.TextUtils;

import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.DeviceInfo;
import com.ixvotec.util.Logger;
import com.ixvotec.util.SharedPrefs;

import java.util.UUID;

public class ShareConfig {

    /**
     * The values 0 and 1 choose different link and preview paths here and in ShareInfo; reset sets
     * it back to 0.
     */
    public static int shareSource;
    
	public static boolean bannerEnabled = false;
	
	public static boolean defaultFlagI = true;
	public static boolean defaultFlagJ = true;
	public static boolean defaultFlagK = false;
	
	public static int shareMode;
	public static int platform;
	/**
	 * Stays -1 until a value is chosen; reset restores it.
	 */
	public static int blessIndex = -1;
	
	public static float shareScale;
	
	public static String uuid;
	
	public static String songName;
	
	public static String shareText;
    
	public static String score;

	/**
	 * Set when the game sets a new share text; cleared once ShareRequests has uploaded it.
	 */
	public static boolean shareTextSet;

	public static boolean shareAddDiamond;

	public static boolean shareFlag;

	public static boolean imageUploadDone;
	
	/**
	 * Initialized before the static block at the end, which builds both URLs from it.
	 */
	private static final String hostName = CloudConfigManager
			.getInstance()
			.getString(2,
					"section_common",
					"cloud_key_spring_red_packet_hostname",
					"http://share.example");

	public static final String sharesUrl;
	public static final String shareHtmlUrl;

	public static void generateUuid() {
		uuid = UUID.randomUUID().toString();
	}

	/**
	 * Clears what the last share left behind and gives the next one a new uuid. The share text,
	 * still to be uploaded, is kept.
	 */
	public static void reset() {
		shareSource = 0;
		platform = 0;
		shareScale = 0;
		songName = null;
		score = null;
		bannerEnabled = false;
		blessIndex = -1;
		generateUuid();
	}

	public static boolean isMiBuild() {
		return "com.ixvotec.tiles2_cn.mi".equals(GameApp.appContext.getPackageName());
	}
	


	/**
	 * Lazy creation keeps the uuid query parameter from being empty.
	 */
	public static String getUuid() {
		if (TextUtils.isEmpty(uuid)) {
			generateUuid();
		}
		return uuid;
	}

	/**
	 * Returns null for pairs that are not listed, and for channels 2, 5, 10, 11, 13 and 14 when
	 * shareSource is neither 0 nor 1. For example, channel 2 with shareSource 0 and no saved h5
	 * link gives shareHtmlUrl plus "?uuid=" and the uuid.
	 */
	public static String getShareUrl(int shareContentMode, int shareChannel) {
		String shareUrl = null;
		if (DeviceInfo.isTestDevice()) {
			shareUrl = "http://downloads.example/download.html";
		} else {
			switch (shareChannel) {
			case 1:
			case 3:
				switch (shareContentMode) {
				case 1:
				case 3:
				case 5:
				case 6:
				case 7:
				case 8:
				case 10:
				case 11:
					shareUrl = "http://downloads.example/download.html";
					break;
				default:
					break;
				}
				break;
			case 2:
			case 5:
			case 10:
			case 11:
			case 13:
			case 14:
				if (1 == shareSource) {
					shareUrl = "http://downloads.example/download.html";
				} else if (0 == shareSource) {
					shareUrl = SharedPrefs.getString(
                            "key_share_h5_url", "");
                    if (TextUtils.isEmpty(shareUrl)) {
                        shareUrl = shareHtmlUrl + "?uuid=" + ShareConfig.getUuid();
                    }
				}
				break;
			case 6:
			case 7:
			case 8:
			case 9:
				switch (shareContentMode) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 10:
				case 11:
					shareUrl = "http://static.example/dttwt2/add_friends.html";
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}

		return shareUrl;
	}
	
    /**
     * Platform 2 maps to channel 5; every other value, including 0 after reset, maps to 2.
     */
    public static int getShareChannel() {
        int shareChannel = 2;
        switch(platform) {
            case 2:
                shareChannel = 5;
                break;
            default:
                break;
        }
        return shareChannel;
        
    }
	
	static {
		Logger.debug("HOSTNAME", hostName);
		sharesUrl = hostName + "/shares";
		shareHtmlUrl = hostName + "/statics/share.html";
	}
}
