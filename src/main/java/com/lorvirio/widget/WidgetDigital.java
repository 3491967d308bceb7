package com.lorvirio.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.lorvirio.utils.AlarmUtils;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetDigital extends AppWidgetProvider {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Draws the time as " HH:mm" at size 50 and the seconds as "ss" at size 20, in white, as
	 * bitmaps. Both parts come from one reading of the clock.
	 */
	public static RemoteViews buildRemoteViews(Context context) {
		DateFormat secondsFormat = new SimpleDateFormat("ss");
		DateFormat timeFormat = new SimpleDateFormat(" HH:mm");

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_digital);

		Date now = Calendar.getInstance().getTime();
		Bitmap timeBitmap = AlarmUtils.createDigitalBitmap(context, timeFormat.format(now), Color.WHITE, 50f);

		Bitmap secondBitmap = AlarmUtils.createDigitalBitmap(context, secondsFormat.format(now), Color.WHITE, 20f);
		views.setImageViewBitmap(R.id.tvTime, timeBitmap);
		views.setImageViewBitmap(R.id.tvSeconds, secondBitmap);
		return views;
	}

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The runnable reposts itself every 1000 ms on the main thread. Each onUpdate call
		// replaces the running loop, and onDisabled ends it.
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
	 * Pushes a widget_digital layout with no views set to the one widget id given.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_digital);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	/**
	 * Uses the provider's ComponentName, so every instance of this widget gets the same views in
	 * one call.
	 */
	public static void refresh(Context ctx) {
		RemoteViews remoteViews = buildRemoteViews(ctx);
		ComponentName componentName = new ComponentName(ctx, WidgetDigital.class);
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
