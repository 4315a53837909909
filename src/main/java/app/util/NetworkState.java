package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class NetworkState {

    /**
     * Check if WiFi is enabled.
     * @return Returns TRUE or FALSE. Returns FALSE on ANY error.
     */
    public static boolean isWifiEnabled(Activity activity) {
        boolean enabled = false;

        try {
            // The application context is used to get the Wi-Fi service.
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null manager counts as Wi-Fi off.
            enabled = wifiManager != null && wifiManager.isWifiEnabled();
        } catch (final Throwable th) {
            Logger.logError(th);
            Logger.logDebug("Error on checking if WiFi is enabled");
            enabled = false;
        }

        return enabled;
    }

    /**
     * Check if an active network connection is available.
     * @param context
     * @return Returns TRUE or FALSE. Returns FALSE on ANY error.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;

        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network gives false; the active network is fetched twice and can change in
            // between.
            if (connManager.getActiveNetworkInfo() != null) {
                connected = connManager.getActiveNetworkInfo().isConnected();
            }
        } catch (final Throwable th) {
            Logger.logError(th);
            Logger.logDebug("Error on checking if network is fully usable");
            connected = false;
        }

        return connected;
    }
}
