/*
 * The contract a platform login implements: start, end or check a login, read its user id, and
 * refresh authorization.
 */
package com.ixvotec.sharebase;

import android.app.Activity;

/**
 * 平台登录接口
 */
public interface PlatformLogin {

    public void login(Activity activity);

    public void logout();

    public boolean isLoggedIn();

    public String getUserId();

    public void refreshAuth();

    public void onLoginCallback();

}
