/*
 * Implements the login-starter interface for WeChat using sharing and account calls. login shares
 * text, while logout and getUserId use ShareManager's account launcher or, without one, the
 * account stored under this package's WeChat app id. The logged-in state is the value 1001 under
 * "key_login_platform". Construction registers the singleton with ShareManager as launch listener
 * and platform callback.
 */
package com.ixvotec.login;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.ixvotec.loginbase.LoginStarter;
import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.sharebase.AccountStore;
import com.ixvotec.sharebase.AppIdHelper;
import com.ixvotec.sharebase.PlatformCallback;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.ShareUtil;
import com.ixvotec.sharebase.launch.AccountLauncher;
import com.ixvotec.sharebase.launch.LaunchCallback;
import com.ixvotec.sharebase.launch.LaunchListener;
import com.ixvotec.sharebase.launch.ShareLauncher;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.AppInstallUtil;
import com.ixvotec.util.SharedPrefs;

public class WeChatShare implements LoginStarter, LaunchListener, PlatformCallback {

  private PlatformCallback.Listener listener = null;
  private Dialog dialog;

  private WeChatShare() {
    this.dialog = null;
    ShareManager.getInstance().setLaunchListener(this);
    ShareManager.getInstance().setPlatformCallback(this);
  }

  public static WeChatShare getInstance() {
    return WeChatShare.Holder.instance;
  }

  @Override
  public void login(final Activity act) {
    // Without WeChat installed only a toast is shown, posted to the UI thread. With WeChat
    // installed but no share launcher, nothing happens.
    if (!AppInstallUtil.isInstalled(act, ShareChannel.WeChat.getPackageName())) {
      act.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          Toast.makeText(act, act.getString(R.string.app_not_found), Toast.LENGTH_SHORT).show();
        }
      });
    } else {
      // The shared text comes from this package's WeChat app id and app URL.
      String pkg = act.getPackageName();
      String appId = AppIdHelper.getWechatAppId(pkg);
      String appUrl = ShareUtil.getAppUrl(pkg);
      ShareLauncher launcher = ShareManager.getInstance().getShareLauncher();
      if (launcher != null) {
        launcher.shareText(act, appId, appUrl);
      }
    }
  }

  @Override
  public void logout() {
    // With an account launcher, its logout runs; otherwise the stored account for the WeChat app
    // id is removed directly. In both cases the stored platform is then reset to 0 and the
    // listener cleared.
    AccountLauncher launcher = ShareManager.getInstance().getAccountLauncher();
    if (launcher != null) {
      launcher.logout();
    } else {
      String pkg = GameApp.appContext.getPackageName();
      String id = AppIdHelper.getWechatAppId(pkg);
      AccountStore storer = AccountStore.getInstance();
      storer.removeAccount(GameApp.appContext, id);
    }

    SharedPrefs.putInt("key_login_platform", 0);
    listener = null;
  }

  @Override
  public boolean isLoggedIn() {
    ShareHelper.getInstance().isWechatInstalled();
    int logined = SharedPrefs.getInt("key_login_platform", 0);
    // Only a stored 1001 counts; the isWechatInstalled result is not used.
    return logined == 1001;
  }

  @Override
  public String getUserId() {
    // Returns the account launcher's token when there is a launcher, otherwise the stored
    // account's value, and null when no account is stored.
    AccountLauncher launcher = ShareManager.getInstance().getAccountLauncher();
    String value;
    if (launcher != null) {
      value = launcher.getToken();
    } else {
      String pkg = GameApp.appContext.getPackageName();
      String id = AppIdHelper.getWechatAppId(pkg);
      AccountStore storer = AccountStore.getInstance();
      AccountStore.Account account = storer.getAccount(GameApp.appContext, id);
      value = account != null ? account.value : null;
    }
    return value;
  }

  @Override
  public void refreshAuth() {
    ShareLauncher launcher = ShareManager.getInstance().getShareLauncher();
    if (launcher != null) {
      // Starts a share with a new LaunchCallback that overrides nothing.
      launcher.shareWithCallback(GameApp.appContext, new LaunchCallback() {
      });
    }
  }

  @Override
  public void onLoginCallback() {

  }

  static final class Holder {

    static final WeChatShare instance = new WeChatShare();
  }

  /**
   * Returns null for every app id, so LoginManager.getShareTitle returns null as well.
   */
  public String getShareTitle(String appId) {
    return null;
  }
}
