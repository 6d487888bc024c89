package com.ixvotec.game.update.bean;

import java.io.Serializable;

/**
 * A version the update server offers. The server answers a check with a JSON object whose fields
 * have these names (prefKey excepted: it is the local key of this version's saved counts).
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int versionCode;
	public String downloadUrl;
	public String md5;
	public boolean forceUpdate;
	public String title;
	public String description;
	public boolean showNotification;
	public String notificationTitle;
	public String notificationContent;
	public String prefKey;
}
