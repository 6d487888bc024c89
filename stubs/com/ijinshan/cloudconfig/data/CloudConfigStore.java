/*
 * Stand-in for the cloud-config SDK's store (com.ijinshan.cloudconfig). There is no config server
 * here: the config a pull would download lives in the app's files folder as cloud_config.json,
 * {"version": "...", "<function id>": {"<section>": {key: value, ...} | [..] | "text"}}, where a
 * user or a test can set it. A pull re-reads that file, records its version as local_version
 * and sends the SDK's update broadcast.
 */
package com.ijinshan.cloudconfig.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CloudConfigStore {
    public static final String CONFIG_FILE = "cloud_config.json";
    private static final String ACTION_UPDATE = "com.ixvotec.activesdk.cloud_cfg.update";
    private static final String KEY_LOCAL_VERSION = "local_version";
    private static final CloudConfigStore instance = new CloudConfigStore();

    private Context context;
    private JSONObject config;
    private String loadedVersion;

    protected CloudConfigStore() {
    }

    public static CloudConfigStore getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (context != null && context.getApplicationContext() != this.context) {
            this.context = context.getApplicationContext();
            config = null;
        }
    }

    public Context getContext() {
        return context;
    }

    /** What the SDK records about its config, such as local_version. */
    public String getString(String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return prefs().getString(key, defValue);
    }

    /** A section of a function id as text (JSON for an object or list), or null. */
    public synchronized String getData(int funcId, String section) {
        // Another process may have pulled a newer version since this one loaded.
        if (config == null || !TextUtils.equals(loadedVersion, getString(KEY_LOCAL_VERSION, null))) {
            load();
        }
        JSONObject sections = config == null ? null : config.optJSONObject(String.valueOf(funcId));
        Object data = sections == null ? null : sections.opt(section);
        return data == null ? null : data.toString();
    }

    public synchronized void load() {
        loadedVersion = getString(KEY_LOCAL_VERSION, null);
        config = read();
    }

    public void pull() {
        JSONObject pulled = read();
        if (pulled == null) {
            Log.d("cloudconfig", "pull: no config");
            return;
        }
        String version = pulled.optString("version", "");
        synchronized (this) {
            config = pulled;
            loadedVersion = version;
        }
        prefs().edit().putString(KEY_LOCAL_VERSION, version).commit();
        Intent intent = new Intent(ACTION_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private JSONObject read() {
        if (context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), CONFIG_FILE);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            Log.d("cloudconfig", CONFIG_FILE + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("cloud_config_store", Context.MODE_MULTI_PROCESS);
    }
}
