/*
 * Static helpers with no shared state, called from activities and popups: connectivity checks,
 * email validation, device and app details, local-time date stamps, and a one-message dialog.
 */
package com.jaldatix.tat.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jaldatix.tat.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers: network state, device details, date stamps and a message popup.
 */
public class CommonFunction {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both give false, as does a
        // network that is still connecting.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(CharSequence email) {
        // A null address counts as invalid instead of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException to the caller instead of returning a default.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String phoneManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"; the date part is currentDate().
     */
    public static String currentDateTime() {
        // A new SimpleDateFormat on each call keeps callers on different threads from sharing one
        // formatter; the time is in the device's default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Shows msg in the like_dialog popup, without its picture; a touch outside closes it.
     */
    public static void perfectTask(Activity activity, String msg) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.like_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // The transparent window background lets the like_dialog layout's own shape show instead
        // of the platform's dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.text)).setText(msg);
        dialog.findViewById(R.id.imageView).setVisibility(View.GONE);
        dialog.show();
    }
}
