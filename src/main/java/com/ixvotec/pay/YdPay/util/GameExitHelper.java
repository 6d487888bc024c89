/*
 * Shows the billing SDK's exit dialog over the held activity. On confirmation it tells the
 * platform manager that purchasing has finished and hands the exit to a registered start listener.
 * The process is killed only when there is no platform manager or no listener. Cancelling leaves
 * the game running.
 */
package com.ixvotec.pay.YdPay.util;

import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.ixvotec.PlatformManager;
import com.ixvotec.pay.YdPay.cmgamesdk.CmgameSDKUtil;

public class GameExitHelper {

    public static void GameExit() {
        GameInterface.exit(CmgameSDKUtil.getActivity(),new GameInterface.GameExitCallback() {
            public void onConfirmExit() {
                PlatformManager platform=PlatformManager.getInstance();
                if (platform != null){
                    platform.notifyPurchaseFinished();
                    if(platform.startListener != null) {
                        Log.d("zhou", "yd onThirdExit");
                        platform.startListener.onThirdExit();
                        // Returning here skips the kill below, so the process stays alive unless
                        // the listener ends it.
                        return;
                    }
                }
                Log.d("zhou", "GameExitHelper onConfirmExit");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            public void onCancelExit() {

            }
        });
    }
}
