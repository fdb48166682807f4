/*
 * Carries only the url that Controller.reuseTab loads into an existing tab.
 */
package com.solvira.timberbrowser.browser;

/**
 * What a tab is asked to load from an intent.
 */
public class IntentHandler {

    public static class UrlData {
        final String mUrl;

        public UrlData(String url) {
            mUrl = url;
        }
    }
}
