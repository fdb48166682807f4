/*
 * Handles an incoming GCM broadcast in two steps. First it posts a notification built from the raw
 * "ticker", "title" and "msg" extras. Then it forwards the same intent to GcmIntentService under a
 * wake lock. Both steps are skipped when the "pushbool" device preference is the string "false";
 * any other value, including an absent one, counts as enabled.
 */
package com.solvira.timberbrowser.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not
 * go back to sleep in the transition. The {@code IntentService} calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} when it is ready to
 * release the wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	public static final String TAG = "GcmBroadcastReceiver";
	/**
	 * Id for the notification posted here. GcmIntentService uses the same value, so its
	 * notification replaces this one and only one message notification is shown at a time.
	 */
	public final static int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String push_pref = DevicePreferences.restore(context, "pushbool");
		// Returning here starts no service and sets no result code, so no wake lock is taken.
		if("false".equals(push_pref)) {
			Browser.Log(TAG, "Push diabled");
			return;
		}
			
		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			try {
				// A missing extra throws and the message is dropped
				String ticker = bundle.get("ticker").toString();
				String title = bundle.get("title").toString();
				String msg = bundle.get("msg").toString();
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The vibration pattern {0, 500} means no delay, then 500 ms of vibration.
				// Auto-cancel removes the notification when it is tapped.
				Notification notification  = new NotificationCompat.Builder(context)
												.setContentTitle(title)
												.setContentText(msg)
												.setSmallIcon(R.drawable.ic_launcher)
												.setTicker(ticker)
												.setAutoCancel(true)
												.setVibrate(new long[] {0, 500})
												.build();
				// Nothing after a missing extra runs, so in that case neither this notification
				// nor the wakeful service is started.
				mNotificationManager.notify(NOTIFICATION_ID, notification);
				
	            // Explicitly specify that GcmIntentService will handle the intent.
				ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
	            // Start the service, keeping the device awake while it is launching.
	            startWakefulService(context, (intent.setComponent(comp)));
	            setResultCode(Activity.RESULT_OK);
				
			} catch(NullPointerException e) {}
		}
	}
}
