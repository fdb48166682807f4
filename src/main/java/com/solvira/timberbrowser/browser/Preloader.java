/*
 * An empty hook: initialize takes a Context and does nothing with it.
 */
package com.solvira.timberbrowser.browser;

import android.content.Context;

/**
 * Preloads no pages: the browser calls initialize once when it starts, and nothing more is asked
 * of it.
 */
public class Preloader {

    public static void initialize(Context context) {
    }
}
