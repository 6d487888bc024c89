package com.ixvotec.sharebase.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * QQ登录启动接口
 */
public interface QqLauncher {

    public void prepare(Context context);

    public void login(Activity activity);

    public void logout(Context context);

    public String getUserId();

    /**
     * Renews the authorisation without the user; the outcome is reported to callback.
     */
    public void authorize(Context context, LaunchCallback callback);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

}
