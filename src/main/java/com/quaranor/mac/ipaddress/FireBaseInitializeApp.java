package com.quaranor.mac.ipaddress;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * The app's Application: FastSave is made ready here, before any screen or service reads the
 * stored values.
 */
public class FireBaseInitializeApp extends Application {
    private static FireBaseInitializeApp application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        FastSave.init(getApplicationContext());
    }

    /**
     * This relies on application being set in onCreate, so it must not run before the Application
     * is created.
     */
    public static boolean IsGooglePlayUser() {
        String installer = application.getPackageManager().getInstallerPackageName(application.getPackageName());
        return "com.android.vending".equals(installer);
    }

    /**
     * Returns false until true is stored under "REMOVE_ADS".
     */
    public static boolean IsAdPurchased() {
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }
}
