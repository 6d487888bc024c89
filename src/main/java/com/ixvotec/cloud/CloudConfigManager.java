package com.ixvotec.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ijinshan.cloudconfig.core.CloudConfigClient;
import com.ijinshan.cloudconfig.data.CloudConfigStore;
import com.ijinshan.cloudconfig.init.CloudConfigInitializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cloud config the cloud-config SDK stores, by function id (2 is the app's) and section.
 * A section holds JSON keys, a list or plain text; a typed read of an absent key gives the
 * caller's default.
 */
public class CloudConfigManager {

	private static CloudConfigManager instance;

	public static synchronized CloudConfigManager getInstance() {
		if (instance == null) {
			instance = new CloudConfigManager();
		}
		return instance;
	}

	public void init(Context context) {
		CloudConfigInitializer.init(context);
	}

	public String getData(int funcId, String section) {
		return CloudConfigStore.getInstance().getData(funcId, section);
	}

	public List<String> getList(int funcId, String section) {
		List<String> list = new ArrayList<String>();
		String data = getData(funcId, section);
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					list.add(array.optString(i));
				}
			} catch (JSONException e) {
				Log.d("cfg", section + " is not a list");
			}
		}
		return list;
	}

	private JSONObject getSectionJson(int funcId, String section) {
		String data = getData(funcId, section);
		if (!TextUtils.isEmpty(data)) {
			try {
				return new JSONObject(data);
			} catch (JSONException e) {
				Log.d("cfg", section + " has no keys");
			}
		}
		return new JSONObject();
	}

	public String getString(int funcId, String section, String key, String defValue) {
		JSONObject json = getSectionJson(funcId, section);
		return json.isNull(key) ? defValue : json.optString(key);
	}

	public int getInt(int funcId, String section, String key, int defValue) {
		return getSectionJson(funcId, section).optInt(key, defValue);
	}

	public long getLong(int funcId, String section, String key, long defValue) {
		return getSectionJson(funcId, section).optLong(key, defValue);
	}

	public boolean getBoolean(int funcId, String section, String key, boolean defValue) {
		return getSectionJson(funcId, section).optBoolean(key, defValue);
	}

	public double getDouble(int funcId, String section, String key, double defValue) {
		return getSectionJson(funcId, section).optDouble(key, defValue);
	}

	/**
	 * Pulls the config at once, with no alarm and no report.
	 */
	public void refresh(Context context) {
		CloudConfigInitializer.init(context);
		CloudConfigClient.refresh();
	}

	/**
	 * A forced refresh pulls at once in any process; otherwise the service process pulls at most
	 * every six hours. A null context means the one the SDK was started with.
	 */
	public void refresh(Context context, boolean force) {
		if (context == null) {
			context = CloudConfigStore.getInstance().getContext();
		}
		if (force) {
			CloudConfigScheduler.getInstance(context).forceExecute();
		} else {
			CloudConfigScheduler.getInstance(context).refreshConfig(false);
		}
	}
}
