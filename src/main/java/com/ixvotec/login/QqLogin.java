/*
 * Drives QQ login through the launch handler from ShareManager, keeping the logged-in state as the
 * value 1003 under "key_login_platform". Construction registers the object with ShareManager as
 * launch listener and platform callback. login prepares the launcher before starting the flow, and
 * onActivityResult forwards results back to the same launcher. Every launcher call is skipped when
 * ShareManager has no launch handler.
 */
package com.ixvotec.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import com.ixvotec.loginbase.LoginAction;
import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.sharebase.AccountStore;
import com.ixvotec.sharebase.AppIdHelper;
import com.ixvotec.sharebase.PlatformCallback;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.launch.LaunchCallback;
import com.ixvotec.sharebase.launch.LaunchListener;
import com.ixvotec.sharebase.launch.QqLauncher;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.AppInstallUtil;
import com.ixvotec.util.SharedPrefs;

public class QqLogin implements LoginAction, LaunchListener, LaunchCallback, PlatformCallback {

  private PlatformCallback.Listener listener = null;
  private Dialog dialog = null;

  /**
   * Passes activity results on to the launcher; they are dropped when there is none.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    QqLauncher launcher = ShareManager.getInstance().getLaunchHandler();
    if (launcher != null) {
      launcher.onActivityResult(requestCode, resultCode, data);
    }
  }

  public QqLogin() {
    ShareManager.getInstance().setLaunchListener(this);
    ShareManager.getInstance().setPlatformCallback(this);
  }

  /**
   * Holder's instance is built the first time Holder is touched, which Java class initialisation
   * makes happen once.
   */
  public static QqLogin getInstance() {
    return QqLogin.Holder.instance;
  }

  @Override
  public void login(final Activity aty) {
    // Without the QQ app only a toast is shown, posted to the UI thread so that login may be
    // called from any thread.
    if (!AppInstallUtil.isInstalled(aty, ShareChannel.QQ.getPackageName())) {
      aty.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          Toast.makeText(aty, aty.getString(R.string.app_not_found), Toast.LENGTH_SHORT).show();
        }
      });
    } else {
      QqLauncher launcher = ShareManager.getInstance().getLaunchHandler();
      if (launcher != null) {
        launcher.prepare(GameApp.appContext);
        launcher.login(aty);
      }
    }
  }

  @Override
  public void logout() {
    QqLauncher launcher = ShareManager.getInstance().getLaunchHandler();
    if (launcher != null) {
      // The stored platform and the account kept under the QQ app id are cleared only when a
      // launcher exists; the listener is cleared either way.
      SharedPrefs.putInt("key_login_platform", 0);
      launcher.logout(GameApp.appContext);
      AccountStore.getInstance().removeAccount(GameApp.appContext, AppIdHelper.getQQAppId(GameApp.appContext.getPackageName()));
    }

    listener = null;
  }

  @Override
  public boolean isLoggedIn() {
    ShareHelper.getInstance().isQqInstalled();
    int logined = SharedPrefs.getInt("key_login_platform", 0);
    // Only a stored 1003 counts; the isQqInstalled result does not affect the answer.
    return logined == 1003;
  }

  @Override
  public String getUserId() {
    QqLauncher launcher = ShareManager.getInstance().getLaunchHandler();
    return (launcher != null ? launcher.getUserId() : null);
  }

  @Override
  public void refreshAuth() {
    QqLauncher launcher = ShareManager.getInstance().getLaunchHandler();
    if (launcher != null) {
      launcher.authorize(GameApp.appContext, this);
    }
  }

  @Override
  public void onLoginCallback() {

  }

  static final class Holder {

    static final QqLogin instance = new QqLogin();
  }
}
