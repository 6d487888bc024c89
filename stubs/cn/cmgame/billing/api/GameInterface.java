/*
 * Stand-in for China Mobile's game billing SDK (cn.cmgame.billing.api). There is no carrier to
 * bill here: every billing is answered as failed. Its exit shows the choice to exit or stay and
 * calls back the one chosen.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GameInterface {
    private static final int BILLING_FAILED = 2;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public static void initializeApp(Activity activity) {
    }

    /** The SDK's sound setting; it has none of its own here, so the game's music stays on. */
    public static boolean isMusicEnabled() {
        return true;
    }

    public static void doBilling(Activity activity, boolean useSms, boolean repeated,
            String billingIndex, String cpParam, IPayCallback callback) {
        callback.onResult(BILLING_FAILED, billingIndex, null);
    }

    public static void exit(Activity activity, final GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
