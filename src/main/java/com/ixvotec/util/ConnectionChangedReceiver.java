/*
 * One receiver per process, registered on the first call to register(Context), turns each
 * connectivity broadcast into a network type. It then passes that type to every listener in a
 * static list.
 */
package com.ixvotec.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/** Tells the registered listeners the new network type (NetworkUtil) when connectivity changes. */
public class ConnectionChangedReceiver extends BroadcastReceiver {
    private static ConnectionChangedReceiver receiver;
    private static final List<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();

    public interface NetworkChangeListener {
        void onNetworkChanged(int networkType);
    }

    /** Starts listening for connectivity changes, once per process. */
    public static synchronized void register(Context context) {
        if (receiver == null) {
            receiver = new ConnectionChangedReceiver();
            // The application context ties the registration to the process rather than to the
            // calling activity.
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void register(NetworkChangeListener listener) {
        synchronized (listeners) {
            // A listener added twice is kept only once, so a single unregister removes it.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void unregister(NetworkChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int networkType = NetworkUtil.getNetworkType(context);
        List<NetworkChangeListener> current;
        synchronized (listeners) {
            // Listeners are copied under the lock and called outside it, so a listener may
            // unregister itself during its callback without disturbing the loop.
            current = new ArrayList<NetworkChangeListener>(listeners);
        }
        for (NetworkChangeListener listener : current) {
            listener.onNetworkChanged(networkType);
        }
    }
}
