/*
 * Process-wide singleton holding the hooks a platform layer registers: a UUID provider, a pay
 * handler, exit, start and platform listeners, and an integer platform type. Callers register
 * hooks through the setters. The UUID and order ID getters then delegate to those hooks and return
 * an empty string when none is set. Clearing the order ID does nothing without a handler.
 */
package com.ixvotec;

import android.util.Log;

import com.ixvotec.pay.PayAgent;

public class PlatformManager {
    private static PlatformManager instance = null;
    private UuidProvider uuidProvider;
    private PayHandler payHandler;
    /**
     * Zero until setPlatformType is called. The field is public, so other code can also read or
     * write it directly.
     */
    public int platformType = 0;
    public PlatformListener platformListener;
    public ExitListener exitListener;
    public StartListener startListener;

    private PlatformManager() {}

    public static PlatformManager getInstance() {
        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (PlatformManager.class) {
                if (instance == null) {
                    instance = new PlatformManager();
                }
            }
        }
        return instance;
    }

    public String getUuid() {
        return uuidProvider != null ? uuidProvider.getPlatformUuid() : "";
    }

    public void clearOrderId() {
    	if(payHandler != null) {
    		// Clearing stores an empty string as the order ID rather than removing it.
    		payHandler.saveOrderId("");
    	}
    }
    
    public String getOrderId() {
    	return payHandler != null ? payHandler.getOrderId() : "";    	
    }
    
    public interface UuidProvider {

        String getPlatformUuid();
    }

    /**
     * The contract a payment backend fulfils: price callbacks, order ID storage, access to the pay
     * agent, the platform info string and purchase completion.
     */
    public static interface PayHandler {
    	void onPriceCallback(String price);
    	
    	void saveOrderId(String orderId);
    	
    	String getOrderId();
    	
    	PayAgent getPayAgent();
    	
    	void setPayAgent(PayAgent payAgent);
    	
    	String getPlatformInfo();
    	
    	void onPurchaseFinished();
    }
    
    public static interface PlatformListener {
		
	}
    
    public static interface ExitListener {
    	void onSWTExit();
	}
	
    public static interface StartListener {
		void onReady();

		void onThirdExit();
	}
    
    public void setUuidProvider(UuidProvider uuidProvider) {
    	this.uuidProvider = uuidProvider;
    }

    public void setExitListener(ExitListener exitListener) {
    	this.exitListener = exitListener;
    }
    

    public void setPlatformListener(PlatformListener listener) {
    	platformListener = listener;
    }
    
	public void setPlatformType(int platformType) {
		Log.d("platform", "platform is " + platformType);
		this.platformType = platformType;
	}
	public int getPlatformType() {
		return platformType;
	}

	/**
	 * Called as the game starts to exit, before the exit dialog or the kill.
	 */
	public void prepareExit() {
		Log.d("platform", "prepare exit, platform is " + platformType);
	}
	
	public void notifyPurchaseFinished() {
		// There is no null check here, so setPayHandler must first have been called with a
		// non-null handler.
		payHandler.onPurchaseFinished();
	}
	
	public void setPayHandler(PayHandler payHandler) {
		this.payHandler = payHandler;
	}
	
	public PayHandler getPayHandler() {
		return this.payHandler;
	}
}
