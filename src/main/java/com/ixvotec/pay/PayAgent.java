package com.ixvotec.pay;

import android.app.Activity;
import android.content.Intent;

/**
 * One way of paying. The agent is told of every lifecycle call of the game's activity.
 */
public abstract class PayAgent {

  public abstract void pay(String productId, int count, PayCallback callback);

  public abstract void onCreate(Activity activity);

  public abstract void onStart(Activity activity);

  public abstract void onResume(Activity activity);

  public abstract void onRestart(Activity activity);

  public abstract void onPause(Activity activity);

  public abstract void onStop(Activity activity);

  public abstract void onDestroy(Activity activity);

  public abstract void onNewIntent(Intent intent);

  /**
   * Ends the game screen. Agents whose SDK has its own exit add to this.
   */
  public void exitGame(Activity activity) {
    activity.finish();
  }

  /**
   * Arguments for syncing purchases with the server; none by default.
   */
  public String[] getSyncReqArgs() {
    return null;
  }
}
