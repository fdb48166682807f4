/*
 * Sends a request to each URL on a background thread and drops the reply. A URL that fails is
 * logged, and the loop goes on to the next one.
 */
package com.solvira.timberbrowser.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET to each URL (a click report or the push token) and ignores the reply.
 */
public class DefaultSendAsyncTask extends AsyncTask<URL, Void, Void> {

    public DefaultSendAsyncTask(Context context) {
    }

    @Override
    protected Void doInBackground(URL... urls) {
        for (URL url : urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // Asking for the status code is what sends the request; openConnection alone does
                // not connect.
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
