/*
 * Application subclass that sets up SIM payment once the base application has started.
 */
package com.ixvotec;

import com.ixvotec.pay.SanWangPayAgentHolder;

public class BaseApplication extends SanApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		SanWangPayAgentHolder.initSimPay(this);
	}
}
