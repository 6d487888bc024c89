/*
 * Ends an account session and reads the current account token.
 */
package com.ixvotec.sharebase.launch;

/**
 * 账号启动接口
 */
public interface AccountLauncher {

    public void logout();

    public String getToken();

}
