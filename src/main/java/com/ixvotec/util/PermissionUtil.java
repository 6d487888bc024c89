package com.ixvotec.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixvotec.channel.ChannelInfo;

/** The app's permissions and package, as the game and the cloud config ask for them. */
public class PermissionUtil {

    /** True when every permission the app asks for is granted. */
    public static boolean hasPermission(Context context) {
        try {
            String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's version code as text, or "" when the package cannot be read. */
    public static String getAppVersion(Context context) {
        int versionCode = ChannelInfo.getVersionCode(context);
        return versionCode == 0 ? "" : String.valueOf(versionCode);
    }
}
