/*
 * Runs a stopwatch as a foreground service, driven by the action string of each start intent.
 * "STOPWATCH" records a start time and posts ticker on StopwatchFragment's static handler, and
 * ticker re-posts itself every 50 ms, sending each formatted time to that handler. "PAUSE" folds
 * the run into accumulatedTime and removes ticker. "lap" stores the last computed time and
 * broadcasts the whole list, and "reset" stops the service.
 */
package com.lorvirio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.lorvirio.model.Stopwatch;
import com.lorvirio.view.activity.MainActivity;
import com.lorvirio.view.fragment.StopwatchFragment;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StopwatchService extends Service {

    private static final String CHANNEL_ID = "12";
    private static final int NOTIFICATION_ID = 32;
    public static int isRunning = 0;
    /**
     * elapsedTime covers the current run since startTime. accumulatedTime sums the earlier runs
     * ended by PAUSE, and totalTime is their sum.
     */
    long startTime = 0L, elapsedTime = 0L, accumulatedTime = 0L, totalTime = 0L;
    int seconds, minutes, hundredths, tickCount = 0;
    boolean paused = false;
    private Message message;
    private List<Stopwatch> laps = new ArrayList<>();
    int lapIndex = 0, hours = 0;

    private Runnable ticker = new Runnable() {
        public void run() {
            elapsedTime = SystemClock.uptimeMillis() - startTime;
            // Add the remaining time from a
            // prior 'pause' to get the correct time
            totalTime = accumulatedTime + elapsedTime;
            // Example: a totalTime of 3,723,456 ms gives 3723 s, 62 min and 1 h, which the modulos
            // turn into 1 h 2 min 3 s. Hundredths are 372345 % 100 = 45, so the message carries
            // "01:02:03" and "45".
            seconds = (int) (totalTime / 1000L);
            minutes = seconds / 60;
            hours = minutes / 60;
            minutes %= 60;
            seconds %= 60;
            hundredths = (int) (totalTime / 10L % 100L);
            message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("TIME", String.format(Locale.US, "%02d", hours) + ":" + String.format(Locale.US, "%02d", minutes) + ":" + String.format(Locale.US, "%02d", seconds));
            bundle.putString("mini", String.format(Locale.US, "%02d", hundredths));
            message.setData(bundle);
            StopwatchFragment.handler.sendMessage(message);
            // StopwatchFragment.handler must be non-null whenever ticker is posted, run or
            // removed.
            StopwatchFragment.handler.postDelayed(this, 50L);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        isRunning = 0;
        StopwatchFragment.handler.removeCallbacks(ticker);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case "STOPWATCH":
                isRunning = 1; //stopwatch is running
                showNotification();
                // Only this case posts ticker, so resuming after PAUSE also comes through here.
                // startTime restarts, and accumulatedTime carries the earlier runs forward.
                startTime = SystemClock.uptimeMillis();
                StopwatchFragment.handler.postDelayed(ticker, 10L);
                break;
            case "PAUSE":
                // Adds the run's elapsed time as of the last tick to the total, so a later
                // STOPWATCH resumes from there.
                accumulatedTime = accumulatedTime + elapsedTime;
                StopwatchFragment.handler.removeCallbacks(ticker);
                paused = paused != true;
                break;
            case "lap":
                // Laps are numbered from 1 and use the minutes, seconds and hundredths of the last
                // tick. Hours are not part of the lap string.
                lapIndex++;
                laps.add(new Stopwatch(lapIndex, String.format(Locale.US, "%02d", minutes) + ":"
                        + String.format(Locale.US, "%02d", seconds)
                        + ":" + String.format(Locale.US, "%02d", hundredths)));
                // The full list is sent on every lap. The cast holds because laps is created as an
                // ArrayList.
                sendBroadcast(new Intent("lap").putParcelableArrayListExtra("lap", (ArrayList<? extends Parcelable>) laps));
                break;
            case "reset":
                // stopSelf leads to onDestroy, which clears isRunning and removes ticker. The laps
                // and times belong to this instance and are dropped with it.
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    private void showNotification() {
        Intent intentAlarm = new Intent(getApplicationContext(), MainActivity.class);
        intentAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_alarm);
        builder.setContentTitle(getString(R.string.stop_watch));
        builder.setContentText(getString(R.string.stop_watch_running));
        builder.setShowWhen(false);
        builder.setContentIntent(pIntent);
        builder.setPriority(Notification.PRIORITY_MIN);
        startForeground(NOTIFICATION_ID, builder.build());
    }
}
