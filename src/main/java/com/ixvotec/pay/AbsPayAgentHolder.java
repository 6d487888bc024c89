package com.ixvotec.pay;

import android.app.Activity;
import android.content.Intent;

/**
 * Holds the SMS, third-party and XM-WeChat agents of the build, taken by init(), and hands each
 * lifecycle call of the game's activity to those it holds.
 */
public abstract class AbsPayAgentHolder {
  private PayAgent[] mAgents = new PayAgent[0];

  public abstract void generateProductInfo();

  public abstract PayAgent getSMSPay();

  public abstract PayAgent getThirdPartyPay();

  /**
   * No XM-WeChat agent unless a build offers one.
   */
  public PayAgent getXMWechatPay() {
    return null;
  }

  /**
   * Takes the agents of the build. The pay handler must be set first.
   */
  public void init() {
    mAgents = new PayAgent[] {getSMSPay(), getThirdPartyPay(), getXMWechatPay()};
  }

  public void onCreate(Activity activity) {
    for (PayAgent agent : mAgents) {
      if (agent != null) {
        agent.onCreate(activity);
      }
    }
  }

  public void onStart(Activity activity) {
    for (PayAgent agent : mAgents) {
      if (agent != null) {
        agent.onStart(activity);
      }
    }
  }

  public void onResume(Activity activity) {
    for (PayAgent agent : mAgents) {
      if (agent != null) {
        agent.onResume(activity);
      }
    }
  }

  public void onRestart(Activity activity) {
    for (PayAgent agent : mAgents) {
      if (agent != null) {
        agent.onRestart(activity);
      }
    }
  }

  public void onPause(Activity activity) {
    for (PayAgent agent : mAgents) {
      if (agent != null) {
        agent.onPause(activity);
      }
    }
  }

  public void onStop(Activity activity) {
    for (PayAgent agent : mAgents) {
      if (agent != null) {
        agent.onStop(activity);
      }
    }
  }

  public void onDestroy(Activity activity) {
    for (PayAgent agent : mAgents) {
      if (agent != null) {
        agent.onDestroy(activity);
      }
    }
  }

  public void onNewIntent(Intent intent) {
    for (PayAgent agent : mAgents) {
      if (agent != null) {
        agent.onNewIntent(intent);
      }
    }
  }

  /**
   * Told whether a song is being played; the agents here take no part in it.
   */
  public void onPlayState(boolean playing) {
  }

  public void exitGame(Activity activity) {
    for (PayAgent agent : mAgents) {
      if (agent != null) {
        agent.exitGame(activity);
      }
    }
  }

  /**
   * The Baidu channel's exit is the game's own exit.
   */
  public void exitBaidu(Activity activity) {
    exitGame(activity);
  }
}
