package com.solvira.timberbrowser.browser;

import android.content.Context;

/**
 * Keeps the application context for preloading pages, set once when the browser starts.
 */
public class Preloader {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
