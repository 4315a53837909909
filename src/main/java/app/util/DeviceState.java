package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceState {

    /**
     * Check if Power save mode is enabled (API 21+).
     * @return Returns TRUE or FALSE. Returns FALSE on ANY error.
     */
    public static boolean isPowerSaveMode(Activity activity) {
        boolean enabled = false;
        try {
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // The API level is checked first so isPowerSaveMode is never called below Lollipop,
            // where it does not exist.
            enabled = SdkVersion.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode();    // Only check Power mode on Lollipop or newer
        } catch (final Throwable th) {
            Logger.logError(th);
            Logger.logDebug("Error on checking if Power save mode is enabled on Lollipop and newer");
            enabled = false;
        }

        return enabled;
    }
    
    
   /**
    * Check if Location is enabled. 
    * @return Returns TRUE or FALSE. Returns FALSE on ANY error.
    */
   public static boolean isLocationEnabled(Context context) {
       boolean enabled = false;
       try {
           int locationMode = 0;
           String locationProviders;

           if (SdkVersion.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
               try {
                   // From KitKat on, LOCATION_MODE is the source; any mode other than off counts
                   // as enabled.
                   locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
               } catch (Settings.SettingNotFoundException e) {
                   e.printStackTrace();
                   // A missing setting is reported as disabled instead of reaching the outer
                   // catch.
                   return false;
               }

               enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
           } else {
               // Before KitKat, location counts as on when at least one provider is allowed
               // (non-empty list).
               locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
               enabled = !TextUtils.isEmpty(locationProviders);
           }
       }  catch (final Throwable th) {
           Logger.logError(th);
           Logger.logDebug("Error on checking if Location is enabled");
           enabled = false;
       }

       return enabled;
   }

}
