package com.rennezo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.rennezo.BuildConfig;
import com.rennezo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers and values of the app's screens.
 */
public class AppConstants {

    /** Length of one run of the screens' polling count-down timers, in ms. */
    public static final long TIMER_DURATION = 30 * 60 * 1000L;
    /** Time between two fetches of the pending-orders board, in ms. */
    public static final long DISPLAY_KIOSK_TIMER_INTERVAL = 10 * 1000L;
    /** Time after which an unanswered customer-rating dialog closes, in ms. */
    public static final long customer_rating_screen_timeout = 30 * 1000L;
    /** A kiosk within this distance of its store branch counts as at the branch, in metres. */
    public static final float STORE_BRANCH_RADIUS_METRES = 500;

    public static ProgressDialog getDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        return dialog;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void printLog(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    /** The values that every request sends: the chosen language and the app version. */
    public static Map<String, String> getConstantValues(Context context) {
        Map<String, String> values = new HashMap<>();
        values.put("RA_REF_LANGUAGES_ID", new PrefManager(context).getLanguageId());
        values.put("APP_VERSION", BuildConfig.VERSION_NAME);
        return values;
    }

    /** Shows the message as a toast and returns false when the value is empty. */
    public static boolean nullCheck(Context context, String value, String message) {
        if (nullCheckWithoutToast(value)) {
            return true;
        }
        toast(context, message);
        return false;
    }

    public static boolean nullCheckWithoutToast(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void displayErrorDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Shows the error, and closes the calling screen when it is acknowledged. */
    public static void displayErrorDialogAndCloseSplashScreen(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /** Always with a '.' decimal point, so callers can parse the result back. */
    public static String getDecimalWith2Digits(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String getDecimalWith5Digits(double value) {
        return String.format(Locale.US, "%.5f", value);
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Switches the screen's resources to the language, without recreating it. */
    public static void setLocale(String language, Activity activity) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Compares the position with the store branch position that PrefManager holds. */
    public static boolean isKioskUserNearStoreBranchLocation(Context context, double latitude, double longitude) {
        PrefManager prefManager = new PrefManager(context);
        if (!nullCheckWithoutToast(prefManager.getStoreBranchLat()) || !nullCheckWithoutToast(prefManager.getStoreBranchLong())) {
            return false;
        }
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, Double.parseDouble(prefManager.getStoreBranchLat()),
                Double.parseDouble(prefManager.getStoreBranchLong()), distance);
        return distance[0] <= STORE_BRANCH_RADIUS_METRES;
    }

    /** The country name of the position, or null when the Geocoder knows none. */
    public static String getCountryFromLatLng(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getCountryName();
            }
        } catch (Exception e) {
            printLog("getCountryFromLatLng", e.getMessage());
        }
        return null;
    }

    /** A file path holding the image of the Uri; content Uris are copied into the cache folder. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            printLog("getPath", e.getMessage());
            return null;
        }
        return file.getAbsolutePath();
    }

    public static void initialiseFirebaseApp(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
