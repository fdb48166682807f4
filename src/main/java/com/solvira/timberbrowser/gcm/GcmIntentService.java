/*
 * Runs the work that GcmBroadcastReceiver hands off, on a worker thread. It classifies each
 * message by its GCM type and posts a notification for send errors, deleted-message notices and
 * regular messages. Regular messages have their URL-encoded title and body decoded as EUC-KR
 * before display.
 */
package com.solvira.timberbrowser.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserActivity;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

import java.net.URLDecoder;

public class GcmIntentService extends IntentService {
    /**
     * Same id as the receiver's notification, so each post replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 1;
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	String push_pref = DevicePreferences.restore(getApplicationContext(), "pushbool");
        if("false".equals(push_pref)) {
        	Browser.Log("GcmIntentService", "Push diabled");
        } else {
	        Bundle extras = intent.getExtras();
	        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	        // The getMessageType() intent parameter must be the intent you received
	        // in your BroadcastReceiver.
	        String messageType = gcm.getMessageType(intent);
	
	        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
	            /*
	             * Filter messages based on message type; any other message
	             * types are ignored.
	             */
	            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	                // Error and deleted types show the whole extras bundle as text, with an empty
	                // ticker.
	                showNotification("", "Send error", extras.toString());
	            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	                showNotification("", "Deleted messages on server", extras.toString());
	            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	            	try {
		                String ticker = intent.getStringExtra("ticker");
		                // URLDecoder turns '+' into a space and reads %XX runs as EUC-KR bytes, so
		                // "a+b%21" becomes "a b!". The ticker is shown undecoded. A missing title
		                // or msg throws inside decode, which the catch below absorbs, so no
		                // notification is posted.
		                String title = URLDecoder.decode(intent.getStringExtra("title"), "EUC-KR");
		                String msg = URLDecoder.decode(intent.getStringExtra("msg"), "EUC-KR");
		                showNotification(ticker, title, msg);
		                Browser.Log("GcmIntentService", "Received: " + extras.toString());
	            	} catch(Exception e) {
	            		e.printStackTrace();
	            	}
	            }
	        }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver, push enabled or not.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    // Put the message into a notification and post it.
    private void showNotification(String ticker, String title, String msg) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(getApplicationContext(), BrowserActivity.class);
		// The activity is started from a service context, which needs FLAG_ACTIVITY_NEW_TASK.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("msg", msg);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and overwrites its "msg" extra, so a tap opens BrowserActivity with the latest message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The later setContentTitle(title) replaces the "GCM Notification" title. BigTextStyle
        // shows the full msg when the notification is expanded, while setContentText shows it when
        // collapsed.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
        	.setSmallIcon(R.drawable.ic_launcher)
        	.setContentTitle("GCM Notification")
        	.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
	        .setTicker(ticker)
			.setContentTitle(title)
			.setContentText(msg)
			.setAutoCancel(true)
			.setVibrate(new long[] {0, 500});
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
