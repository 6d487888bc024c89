/*
 * Resolves the app channel id: a value saved in shared preferences wins; otherwise the first line
 * of the asset "cn2" is read, falling back to "0", and the result is saved back. getChannelId and
 * setChannelId are synchronized on the class, so the check, read and save steps cannot interleave
 * with an explicit set. A log directory under the app files dir is also provided.
 */
package com.ixvotec.channel;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.ixvotec.util.SharedPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 获取渠道号工具类
 */
public class ChannelUtil {
    public static synchronized String getChannelId(Context context) {
        String channelId = SharedPrefs.getString("key_app_child_channel_id", "");
        // An empty saved value counts as unset, so the asset is read again.
        if (TextUtils.isEmpty(channelId)) {
            channelId = readChannelFromAssets(context, "cn2");
            if (TextUtils.isEmpty(channelId)) {
                channelId = "0";
            }
            // Saving even the "0" fallback stops later calls from rereading the asset.
            setChannelId(channelId);
        }
        return channelId;
    }

    public static synchronized void setChannelId(String channelId) {
        SharedPrefs.putString("key_app_child_channel_id", channelId);
    }

    public static String getChannelName(Context context) {
        return PayProcessChecker.getChannelName();
    }

    /** The directory for log dumps, made on first use. */
    public static String getLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "log");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static String readChannelFromAssets(Context context, String path) {
        try {
            AssetManager assetManager = context.getAssets();
            if (null == assetManager) {
                return null;
            }
            InputStream inputStream = assetManager.open(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String channel = bufferedReader.readLine();
                // readLine gives null for an empty asset; this check keeps trim off null and
                // returns the null as is.
                if (!TextUtils.isEmpty(channel)) {
                    channel = channel.trim();
                }
                return channel;
            } finally {
                bufferedReader.close();
            }
        } catch (IOException e) {

        } catch (Exception e) {

        }
        return null;
    }
}
