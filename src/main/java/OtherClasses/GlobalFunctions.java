/*
 * Two static helpers for any Context: one reports whether the active network is connected, the
 * other shows a dialog whose positive button opens the system Wi-Fi settings. They share no state,
 * so the caller decides whether the alert follows a failed check.
 */
package OtherClasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Checks shared by every screen: whether the device is online, and the alert shown when it is not.
 */
public class GlobalFunctions {

    public static boolean InternetConnectionDetectionApp(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a null active network both end as null, so the method
        // returns false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void WifishowAlertDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No internet connection")
                .setMessage("Please connect to the internet to use this app.")
                .setPositiveButton("Wi-Fi settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the settings screen through the same Context that built the
                        // dialog. The Close button has a null listener, so it only dismisses the
                        // dialog.
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }
}
