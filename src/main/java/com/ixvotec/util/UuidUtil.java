package com.ixvotec.util;

import android.text.TextUtils;
import android.util.Base64;

/**
 * The user id in the share link's "uuid" parameter: encode turns the id into the parameter, and
 * extractUserId takes it back from an invite link's parameter.
 */
public class UuidUtil {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /** "" for an empty id. */
    public static String encode(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        try {
            return Base64.encodeToString(userId.getBytes("UTF-8"), FLAGS);
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The user id, or null when the parameter is not one encode made. */
    public static String extractUserId(String uuid) {
        try {
            String userId = new String(Base64.decode(uuid, FLAGS), "UTF-8");
            return encode(userId).equals(uuid) ? userId : null;
        } catch (Exception e) {
            return null;
        }
    }
}
