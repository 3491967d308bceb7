/*
 * Runs a countdown as a foreground service and plays a looping alarm when it ends. "StartService"
 * shows the notification and starts a CountDownTimer for the TIME extra, and each tick has
 * TimerFragment's static handler receive Volume and the remaining time about once a second. On
 * finish the service sets the "Timer" preference on, opens MainActivity, switches audio to call
 * mode and loops the chosen sound. "StopService" clears the handler and cancels the timer before
 * stopping, and onDestroy releases the player and undoes the audio mode.
 */
package com.lorvirio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorvirio.utils.AlarmUtils;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.lorvirio.view.fragment.TimerFragment;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

public class TimerService extends Service {

    private CountDownTimer countDownTimer;
    private Message message;
    private long duration = 0L;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private long pendingTime = 0L;
    private long[] vibratePattern = {0L, 100L, 1000L};
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private static final int NOTIFICATION_ID = 132;
    private static final String CHANNEL_ID = "timer";
    private long remainingTime = 0L;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A blank player is created here so onDestroy and onFinish can call isPlaying and release
        // even when no countdown has finished.
        mediaPlayer = new MediaPlayer();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        // The player is stopped if it is still playing, then released. The "Timer" preference
        // goes back to 0 on every destroy.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        // A finished countdown put the audio in call mode, which is undone here.
        if (PrefsManager.getInstance().get("Timer", Integer.class, AlarmUtils.OFF_VALUE) == AlarmUtils.ON_VALUE) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        }
        PrefsManager.getInstance().put("Timer", AlarmUtils.OFF_VALUE);
        Log.d("tavin", "destroy timer");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null action would make this String switch throw. START_NOT_STICKY keeps the system
        // from restarting the service with a null intent.
        switch (intent.getAction()) {
            case "StartService":
                // FileSong may be null, in which case startCountdown uses the bundled alarm.
                String fileSong = intent.getStringExtra("FileSong");
                showNotification(getString(R.string.timer_start));
                startCountdown(intent, fileSong);
                break;
            case "StopService":
                // Updates to the fragment stop first, then the timer is cancelled, so onFinish
                // cannot start the alarm after stopSelf.
                if (TimerFragment.handler != null) {
                    TimerFragment.handler.removeCallbacksAndMessages(null);
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    private void startCountdown(Intent intent, final String fileSong) {
        final int volume = intent.getIntExtra("Volume", 0);
        // TIME is the countdown length in milliseconds, defaulting to 0. Example: 65,000 ticks
        // roughly every second from the start and finishes after about 65 s.
        duration = intent.getLongExtra("TIME", 0L);
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onFinish() {
                // Setting this on tells onDestroy to put the audio mode back to normal.
                PrefsManager.getInstance().put("Timer", AlarmUtils.ON_VALUE);
                Intent timerIntent = new Intent(getApplicationContext(), MainActivity.class)
                        .putExtra("DATA", 3)
                        .putExtra("Volume", volume)
                        .putExtra("FileSong", fileSong);
                // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task, passing
                // DATA 3, the volume and the sound choice.
                timerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(timerIntent);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Audio is put in call mode with the speakerphone off before playback starts.
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
                // "1" to "4" select bundled sounds, any other string is parsed as a Uri, and null
                // or an unreadable file falls back to the default alarm.
                mediaPlayer.release();
                if (fileSong != null) {
                    if (fileSong.equals("1")) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
                    } else if (fileSong.equals("2")) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.apple_ring);
                    } else if (fileSong.equals("3")) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.morning);
                    } else if (fileSong.equals("4")) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.coi_bao);
                    } else {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(fileSong));
                    }
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
                    }

                    // Looping keeps the sound playing until onDestroy stops and releases this
                    // player.
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                } else{
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
                // The countdown is over, so the repeating runnable that reports remaining time is
                // removed.
                if (TimerFragment.handler != null) {
                    TimerFragment.handler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The posted runnable reads this field when it runs, so it reports the latest
                // tick's value. Each tick replaces the previous tick's runnable.
                remainingTime = millisUntilFinished;
                if (TimerFragment.handler == null) {
                    return;
                }
                TimerFragment.handler.removeCallbacksAndMessages(null);
                TimerFragment.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("Volume", volume);
                        bundle.putLong("TIME", remainingTime);
                        message.setData(bundle);
                        TimerFragment.handler.sendMessage(message);
                        // Between ticks the runnable re-posts every second. Only
                        // removeCallbacksAndMessages stops it: at the next tick, on finish, or on
                        // StopService.
                        TimerFragment.handler.postDelayed(this, 1000L);
                    }
                }, 100L);
            }
        };
        countDownTimer.start();
    }

    /**
     * Starts the foreground state on channel "timer" with a minimum-priority notification. Tapping
     * it opens MainActivity in a cleared task, and FLAG_UPDATE_CURRENT reuses the one
     * PendingIntent.
     */
    private void showNotification(String text) {
        notificationManager = (NotificationManager) getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentAlarm = new Intent(getApplicationContext(), MainActivity.class);
        intentAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_timer);
        notificationBuilder.setContentTitle(this.getString(R.string.timer));
        notificationBuilder.setContentText(this.getString(R.string.timer_active));
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        notification = notificationBuilder.build();
        startForeground(NOTIFICATION_ID, notification);
    }
}
