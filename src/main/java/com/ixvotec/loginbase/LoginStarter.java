package com.ixvotec.loginbase;

import com.ixvotec.sharebase.PlatformLogin;

/**
 * 登录启动: a platform login, with the methods of PlatformLogin.
 */
public interface LoginStarter extends PlatformLogin {

}
