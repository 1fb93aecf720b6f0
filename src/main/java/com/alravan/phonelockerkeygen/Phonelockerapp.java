/*
 * Forces the whole app into the light theme at startup, before any activity is created.
 */
package com.alravan.phonelockerkeygen;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

public class Phonelockerapp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies to every activity and overrides the device's dark-mode setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
