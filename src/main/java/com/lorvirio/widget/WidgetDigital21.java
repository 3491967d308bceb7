package com.lorvirio.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetDigital21 extends AppWidgetProvider {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Same as WidgetDigital, but the time and seconds go in as plain text on widget_digital21
	 * instead of as bitmaps, from one reading of the clock.
	 */
	public static RemoteViews buildRemoteViews(Context context) {
		DateFormat secondsFormat = new SimpleDateFormat("ss");
		DateFormat timeFormat = new SimpleDateFormat(" HH:mm");

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_digital21);

		Date now = Calendar.getInstance().getTime();
		views.setTextViewText(R.id.tvTime, timeFormat.format(now));

		views.setTextViewText(R.id.tvSeconds, secondsFormat.format(now));
		return views;
	}

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The loop reposts itself every 1000 ms on the main thread. Each onUpdate call replaces
		// the running loop, and onDisabled ends it.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh(context);
				handler.postDelayed(this, 1000);
			}
		}, 1000);
	}

	/**
	 * Sends a widget_digital21 layout with no views set to a single widget id.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_digital21);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	/**
	 * The ComponentName targets all instances of this provider at once.
	 */
	public static void refresh(Context ctx) {
		RemoteViews remoteViews = buildRemoteViews(ctx);
		ComponentName componentName = new ComponentName(ctx, WidgetDigital21.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
		appWidgetManager.updateAppWidget(componentName, remoteViews);
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
		handler.removeCallbacksAndMessages(null);
	}
}
