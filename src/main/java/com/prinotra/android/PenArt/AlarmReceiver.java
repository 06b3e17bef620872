package com.prinotra.android.PenArt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reminder that AppMain schedules on exit and posts a notification with its
 * alarm_message; tapping it opens AppMain.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent openIntent = new Intent(context, AppMain.class);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
			.setSmallIcon(R.drawable.pn_status_icon)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(intent.getStringExtra("alarm_message"))
			.setContentIntent(contentIntent)
			.setAutoCancel(true)
			.build();
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(12345, notification);
	}
}
