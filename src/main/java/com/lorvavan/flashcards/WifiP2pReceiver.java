package com.lorvavan.flashcards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;

import app.util.Logger;

/**
 * A BroadcastReceiver that notifies of important wifi p2p events.
 *
 */
public class WifiP2pReceiver extends BroadcastReceiver {

    private WifiP2pManager manager;
    private Channel channel;
    private ActivityTransferFlashcards activity;

    public WifiP2pReceiver(WifiP2pManager manager, Channel channel,
                           ActivityTransferFlashcards activity) {
        super();

        this.manager = manager;
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing state extra gives -1, which is handled the same as disabled.
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Determine whether Wi-Fi P2P mode is enabled or not, alert
            // the Activity.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                activity.setWifiEnabled(true);
                Logger.logDebug("P2P state changed to ENABLED");
            } else {
                Logger.logDebug("P2P state changed to DISABLED");
                // On disable, the activity is marked unavailable first and then its connection
                // state is reset.
                activity.setWifiEnabled(false);
                activity.resetConnection();
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // Request available peers from the wifi p2p manager. This is an
            // asynchronous call and the calling activity is notified with a
            // callback on PeerListListener
            if (manager != null) {
                // Async call; the result comes back later through the activity as
                // PeerListListener.
                manager.requestPeers(channel, activity);
            }
            Logger.logDebug("P2P peers changed");
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            if (manager == null) {
                return;
            }
            // This cast assumes the connection-changed broadcast always carries network info; if
            // the extra were missing, isConnected would throw.
            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            if (networkInfo.isConnected()) {
                // We are connected with the other device, request connection info
                manager.requestConnectionInfo(channel, activity);
            } else {
                activity.resetConnection();
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            activity.showPeerStatus((WifiP2pDevice) intent.getParcelableExtra(
                    WifiP2pManager.EXTRA_WIFI_P2P_DEVICE));
        }
    }
}
