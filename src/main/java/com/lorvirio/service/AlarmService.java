/*
 * Turns start commands into a ringing alarm. On ALARM_MINUTES it loads the alarm from
 * AlarmDatabase by the intent's ALARM extra, goes foreground with a notification that opens
 * MainActivity, then starts a looping MediaPlayer and, if enabled, vibration. startRinging and
 * stopRinging share mediaPlayer, handler and the static ringingState; startRinging calls
 * stopRinging first, so a second start replaces the player instead of stacking another one. The
 * Handler runs the volume ramp, and stopRinging clears its callbacks so that no ramp step runs
 * after the player is released.
 */
package com.lorvirio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.lorvirio.model.Alarm;
import com.lorvirio.utils.AlarmDatabase;
import com.lorvirio.view.activity.MainActivity;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

/**
 * Foreground service that rings an alarm: "ALARM_MINUTES" with the "ALARM" id loops the alarm's
 * sound at its stored volume (0 to 15), vibrating or rising in volume when those flags are 1.
 * "STOP_ALARM" (snooze) or stopping the service ends the ringing.
 */
public class AlarmService extends Service {

    /**
     * 1 while an alarm rings, 0 otherwise.
     */
    public static int ringingState = 0;
    private static final int NOTIFICATION_ID = 45;
    private static final String CHANNEL_ID = "alarm";
    /**
     * Volume steps run from 0 to 15; dividing the stored volume by this gives MediaPlayer's 0 to 1
     * scale, so 12 becomes 0.8.
     */
    private static final float MAX_VOLUME = 15f;
    private static final long RISE_STEP_MILLIS = 1000L;
    /**
     * Played with repeat index 0, so the cycle of a 0 ms wait, a 500 ms buzz and a 1000 ms pause
     * repeats until cancel.
     */
    private long[] vibratePattern = {0L, 500L, 1000L};
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Built while the service object is constructed on the main thread, so the volume steps run on
     * the main looper.
     */
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case "ALARM_MINUTES":
                // A missing extra looks up id 0.
                Alarm alarm = new AlarmDatabase(this).getAlarm(intent.getIntExtra("ALARM", 0));
                // Going foreground comes before the sound starts, so the service is promoted for
                // the whole time it rings.
                showNotification(alarm);
                startRinging(alarm);
                break;
            case "STOP_ALARM":
                stopRinging();
                // Only silences and ends the service; the ring screen that sends this action arms
                // the next ring itself, as AlarmRingTest checks.
                stopSelf();
                break;
        }
        // The system will not recreate the service after killing it, so a killed alarm does not
        // start ringing again by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Destroying the service also silences it and resets ringingState to 0.
        stopRinging();
        super.onDestroy();
    }

    private void startRinging(Alarm alarm) {
        // Releases any player left from an earlier alarm and drops its pending volume steps.
        stopRinging();
        ringingState = 1;
        // A null ringtone is treated like an empty one and so selects the first bundled sound.
        String ringtone = alarm.getRingtone() == null ? "" : alarm.getRingtone();
        if (ringtone.equals("") || ringtone.equals("1")) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
        } else if (ringtone.equals("2")) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.apple_ring);
        } else if (ringtone.equals("3")) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.morning);
        } else if (ringtone.equals("4")) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.coi_bao);
        } else {
            // Reached for values such as a MediaStore content URI stored for a song on the device.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(ringtone));
        }
        final float volume = alarm.getVolume() / MAX_VOLUME;
        mediaPlayer.setLooping(true);
        if (alarm.getFadeIn() == 1) {
            // Starts at one step and rises a step a second until the stored volume is reached.
            mediaPlayer.setVolume(1 / MAX_VOLUME, 1 / MAX_VOLUME);
            handler.postDelayed(new Runnable() {
                private float current = 1 / MAX_VOLUME;

                @Override
                public void run() {
                    // Math.min caps the last step at the stored level. With volume 12/15 the steps
                    // go 2/15, 3/15 and on to 12/15 over eleven seconds, and then the task stops
                    // reposting. With a stored volume of 0, the first step drops the sound to
                    // silence.
                    current = Math.min(volume, current + 1 / MAX_VOLUME);
                    mediaPlayer.setVolume(current, current);
                    if (current < volume) {
                        handler.postDelayed(this, RISE_STEP_MILLIS);
                    }
                }
            }, RISE_STEP_MILLIS);
        } else {
            mediaPlayer.setVolume(volume, volume);
        }
        mediaPlayer.start();
        if (alarm.getVibrate() == 1) {
            // Repeat index 0 loops the pattern until stopRinging cancels it.
            vibrator.vibrate(vibratePattern, 0);
        }
    }

    private void stopRinging() {
        // AlarmReceiver will not ring a new alarm while this is 1, as AlarmRulesTest shows, so it
        // must return to 0 whenever the sound stops.
        ringingState = 0;
        // A null token removes every pending ramp step, so none of them touches a released player.
        handler.removeCallbacksAndMessages(null);
        vibrator.cancel();
        // mediaPlayer is null before the first ring and after each stop, so repeated stops leave
        // it alone.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showNotification(Alarm alarm) {
        Intent intentAlarm = new Intent(getApplicationContext(), MainActivity.class);
        intentAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_alarm);
        builder.setContentTitle(getString(R.string.alarm));
        // Reads, for example, "06:30 Run": the time text, a space, then the note.
        builder.setContentText(alarm.getTimeText() + " " + alarm.getContentText());
        builder.setShowWhen(false);
        builder.setContentIntent(pIntent);
        builder.setPriority(Notification.PRIORITY_MAX);
        // A fixed id means a second ALARM_MINUTES replaces the existing notification instead of
        // adding another one.
        startForeground(NOTIFICATION_ID, builder.build());
    }
}
