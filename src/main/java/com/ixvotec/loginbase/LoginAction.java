package com.ixvotec.loginbase;

import com.ixvotec.sharebase.PlatformLogin;

/**
 * 登录动作: a platform login, with the methods of PlatformLogin.
 */
public interface LoginAction extends PlatformLogin {

}
