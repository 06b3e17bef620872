/*
 * Checks AppMain's back-key exit. A first press shows a toast. A second press within two seconds
 * finishes the activity, kills the process and sets a 48-hour wake-up alarm. Firing that alarm
 * makes AlarmReceiver post a notification that reopens AppMain. A new start then cancels the
 * pending alarm.
 */
package com.prinotra.android.PenArt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(PenArtTestRunner.class)
public class ExitReminderTest {

	@Test
	public void twoBackPressesExitAndRemindLater() throws Exception {
		TestSupport.startServer();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager)main.getSystemService(Context.ALARM_SERVICE));

		back(main);
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
		// More than 2 s later (AppMain reads the real clock) the press only asks again.
		Thread.sleep(2100);
		back(main);
		// Two toasts and no alarm mean the late press only asked again.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(alarms.peekNextScheduledAlarm());
		assertFalse(main.isFinishing());

		// This press comes right after the previous one, inside the two-second window.
		back(main);
		assertTrue(main.isFinishing());
		// ShadowProcess only records the kill, so the test keeps running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// 48 * 3600 * 1000 = 172,800,000 ms; an exact match holds only while Robolectric's clock
		// has not moved since the alarm was set.
		assertEquals(SystemClock.elapsedRealtime() + 48 * 3600 * 1000L, alarm.triggerAtTime);
		Intent sent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), sent.getComponent().getClassName());
		String message = sent.getStringExtra("alarm_message");
		assertTrue(Arrays.asList("The wonderful photo cartoon effect!", "The best pencil photo sketch!",
				"Make your photo into cute looking!").contains(message));

		alarms.fireAlarm(alarm);
		// Idling the main looper lets the receiver run and post its notification.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager)main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.pn_status_icon, n.getSmallIcon().getResId());
		assertEquals(main.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(message, n.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(AppMain.class.getName(), open.getComponent().getClassName());

		// A fresh start drops the pending reminder.
		Robolectric.buildActivity(AppMain.class).create();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	private static void back(AppMain main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
