/*
 * Stand-in for the platform-internal helper of this name (not in the SDK): a small working
 * replacement with the six members the apps call.
 */
package com.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/** Sends each registered handler its message on every connectivity broadcast. */
public class NetworkConnectivityListener {

    private final Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
    private Context mContext;
    private NetworkInfo mNetworkInfo;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            synchronized (mHandlers) {
                for (Map.Entry<Handler, Integer> e : mHandlers.entrySet()) {
                    e.getKey().sendMessage(Message.obtain(e.getKey(), e.getValue()));
                }
            }
        }
    };

    public synchronized void startListening(Context context) {
        if (mContext == null) {
            mContext = context;
            context.registerReceiver(mReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void stopListening() {
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
            mNetworkInfo = null;
        }
    }

    public void registerHandler(Handler target, int what) {
        synchronized (mHandlers) {
            mHandlers.put(target, what);
        }
    }

    public void unregisterHandler(Handler target) {
        synchronized (mHandlers) {
            mHandlers.remove(target);
        }
    }

    /** The network of the last connectivity broadcast; null before the first one. */
    public NetworkInfo getNetworkInfo() {
        return mNetworkInfo;
    }
}
