/*
 * Static helpers for the app's notifications. sendMessage logs the text and posts a tap-to-dismiss
 * notification that opens MainActivity. sendStackTrace posts a notification that stays after a tap
 * and carries the text to StackTraceActivity. cancelAll clears every notification the app has
 * posted.
 */
package com.quadadex.tomwifi.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.quadadex.tomwifi.R;
import com.quadadex.tomwifi.util.Print;

public class Notifications {

	static public void sendMessage(Context c, String text) {
		Print.out(text,c);

		Intent intent = new Intent(c, MainActivity.class);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
		// intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c)
				.setSmallIcon(R.drawable.wifi3_white)
				.setContentTitle(c.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing one fixed id makes each new message replace the previous one, not stack beside
		// it.
		mNotificationManager.notify(1792, mBuilder.build());
	}

	static public void sendStackTrace(Context c, String text) {
		Intent intent = new Intent(c, StackTraceActivity.class);
		intent.putExtra("message", text);
		// Cancelling the current PendingIntent makes sure the newest "message" extra is delivered
		// instead of a stale one.
		PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c)
				.setSmallIcon(R.drawable.warning)
				.setContentTitle("Exception")
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(false);
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses a different id from sendMessage, so a stack-trace notification and a message
		// notification can be shown together.
		mNotificationManager.notify(1793, mBuilder.build());
	}

	static public void cancelAll(Context c) {
		Print.out("Notification Cancelled",c);
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

}
