/*
 * Runs the login flow through ShareManager's share controller and reports a timeout if no result
 * arrives in time. beginLogin registers this object as control listener, records the requested
 * mode and posts a delayed message. onLoginCallback or logout removes that message; otherwise
 * timeoutHandler shows a timeout toast. Login state is the integer under "key_login_platform". The
 * status, user id and account methods all read the share controller and fall back to false or null
 * when it is absent.
 */
package com.ixvotec.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixvotec.loginbase.LoginAction;
import com.ixvotec.loginbase.LoginStarter;
import com.ixvotec.share.ShareChannel;
import com.ixvotec.sharebase.PlatformLogin;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.callback.TokenCallback;
import com.ixvotec.sharebase.control.ControlListener;
import com.ixvotec.sharebase.control.Launcher;
import com.ixvotec.sharebase.control.ShareController;
import com.ixvotec.sharebase.launch.LaunchCallback;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.AppInstallUtil;
import com.ixvotec.util.Logger;
import com.ixvotec.util.SharedPrefs;

public class WeChatLogin implements LoginAction, LoginStarter, PlatformLogin, ControlListener {

  private Dialog dialog = null;

  /**
   * The mode given to the last beginLogin that found a controller: 1 or 2 from LoginManager, and
   * -1 before any such call.
   */
  private int pendingPlatform = -1;

  WeChatLogin() {
  }

  public static WeChatLogin getInstance() {
    return WeChatLogin.Holder.instance;
  }

  /**
   * Does nothing; LoginManager starts this platform through beginLogin instead.
   */
  @Override
  @Deprecated
  public void login(Activity aty) {

  }

// 登录超时处理
  Handler timeoutHandler = new Handler() {

    // The no-argument Handler binds to the Looper of the thread that creates this object. The
    // first getInstance must therefore run on a thread with a Looper, and the timeout message is
    // handled on that thread.
    @Override
    public void handleMessage(Message msg) {
      int id = msg.what;
      if (id == 1) {
        String infoStr = GameApp.appContext.getString(R.string.login_timeout);
        showToast(infoStr);
      }
    }
  };

  public int getPendingPlatform() {
    return pendingPlatform;
  }

  /**
   * Only mode 1 requires WeChat to be installed. With no controller nothing starts and no timeout
   * is scheduled. Otherwise any earlier timeout is removed before a new one is posted for 30000
   * ms, so repeated calls keep a single pending message.
   */
  public void beginLogin(int platform) {
    if (platform == 1 && !AppInstallUtil.isInstalled(GameApp.appContext, ShareChannel.WeChat.getPackageName())) {
      String infoStr = GameApp.appContext.getString(R.string.wechat_not_install);
      showToast(infoStr);
    } else {
      ShareController controller = ShareManager.getInstance().getShareController();
      if (controller != null) {
        ShareManager.getInstance().setControlListener(this);
        pendingPlatform = platform;
        timeoutHandler.removeMessages(1);
        timeoutHandler.sendEmptyMessageDelayed(1, 30000L);
        controller.start();
      }
    }
  }

  @Override
  public void logout() {
    // The stored platform is reset to 0 even when there is no controller to stop, and a pending
    // login timeout is dropped.
    timeoutHandler.removeMessages(1);
    ShareManager.getInstance().setControlListener(null);
    ShareController controller = ShareManager.getInstance().getShareController();
    if (controller != null) {
      controller.stop();
    }
    SharedPrefs.putInt("key_login_platform", 0);
    Logger.debug("AppIdTAG","execute loginOut method,set login platform 0");
  }

  @Override
  public boolean isLoggedIn() {
    // Any nonzero stored platform counts, including QQ's 1003.
    int logined = SharedPrefs.getInt("key_login_platform", 0);
    return logined != 0;
  }

  /**
   * This method and the next two report controller.isReady, isSupported and isInstalled in that
   * order, each returning false without a controller.
   */
  public boolean isRefreshTokenValid() {

    ShareController controller = ShareManager.getInstance().getShareController();
    return controller == null ? false : controller.isReady();
  }

  public boolean isAccessTokenValid() {
    ShareController controller = ShareManager.getInstance().getShareController();
    return controller == null ? false : controller.isSupported();
  }

  public boolean isQQTokenValid() {
    ShareController controller = ShareManager.getInstance().getShareController();
    return controller == null ? false : controller.isInstalled();
  }

  public void setLauncher(Launcher launcher) {
    ShareController controller = ShareManager.getInstance().getShareController();
    if (controller != null) {
      controller.setLauncher(launcher);
    }
  }

  @Override
  public String getUserId() {
    ShareController controller = ShareManager.getInstance().getShareController();
    // The user id is the controller's platform name, or null without a controller;
    // LoginManager.checkLogin logs out when it is empty.
    return controller == null ? null : controller.getPlatformName();
  }

  @Override
  public void refreshAuth() {
    ShareController controller = ShareManager.getInstance().getShareController();
    if (controller != null) {
      // Replaces the controller's listener with a new LaunchCallback that overrides nothing.
      controller.setListener(new LaunchCallback() {
      });
    }
  }

  /**
   * The controller renews the access token; callback may be null.
   */
  public void refreshToken(TokenCallback callback) {
    ShareController controller = ShareManager.getInstance().getShareController();
    if (controller != null) {
      controller.setListener(callback);
    }
  }

  @Override
  public void onLoginCallback() {
    // The result came back, so the pending timeout toast is dropped.
    timeoutHandler.removeMessages(1);
  }

  public void dismissDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  private void showToast(final String infoStr) {
    // The toast is dropped when there is no current activity. The activity only supplies the UI
    // thread; the toast itself uses the app context.
    final Activity aty = AppActivity.getCurrentActivity();
    if (aty != null) {
      aty.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          Toast.makeText(GameApp.appContext, infoStr, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  public boolean switchAccount(boolean enable) {
    ShareController controller = ShareManager.getInstance().getShareController();
    // Returns the result of controller.enable, or false without a controller.
    return controller == null ? false : controller.enable(enable);
  }

  private static final class Holder {

    static final WeChatLogin instance = new WeChatLogin();
  }
}
