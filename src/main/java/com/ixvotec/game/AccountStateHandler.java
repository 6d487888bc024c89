/*
 * Acts on account-state callbacks only when the monitor singleton reports ready, and ignores the
 * passed state. Every ready callback sends an update notification, requests an update check unless
 * a self-update is running, and sends the WeChat public-account notice when its saved flag is set.
 */
package com.ixvotec.game;

import com.ixvotec.game.update.UpdateChecker;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.ActionRunner;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;

public class AccountStateHandler implements AccountStateMonitor.StateListener {
    private boolean pendingAccountCheck = true;

    @Override
    public void onAccountStateChanged(AccountStateMonitor.AccountState state) {
        if (AccountStateMonitor.getInstance().isReady()) {
            if (pendingAccountCheck) {
                if (SharedPrefs.getBoolean("key_login_select_account", false)) {
                    ActionRunner.run(new ActionRunner.Action() {
                        @Override
                        public void run() {
                            NativeUtil.checkDiffAccount();
                        }
                    });
                }
                // This is cleared even when the preference is off, so the account check is
                // considered at most once per handler instance.
                pendingAccountCheck = false;
            }
            NativeUtil.sendNotifyUpdate();
            // 检测自升级
            if (!UpdateChecker.isUpdating(GameApp.appContext)) {
                NativeUtil.sendCheckUpdate(false);
            }

            if (SharedPrefs.getBoolean("key_open_wechat_public", false)) {
                NativeUtil.notifyAttentionWechatPulicOnGLThread();
            }
        }
    }
}
