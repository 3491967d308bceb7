/*
 * Main screen of a clock app. It runs a live digital or analog clock, opens the alarm list, timer
 * and settings fragments, and switches to a ringing-alarm or finished-timer layout. onCreate sets
 * up ads and the toolbar, then calls initViews, which loads alarms, starts the one-second clock
 * tick and registers the broadcast receiver. It then uses the launching intent's "DATA" extra to
 * pick the layout. State shared with the services sits in PrefsManager keys such as "AlarmRepeat"
 * (snooze pending), "Timer", "ALARM" and "id_alarm". Broadcasts sent from elsewhere change the
 * format, font and color, update the note or stop the alarm. onDestroy unregisters the receiver
 * and stops the tick.
 */
package com.lorvirio.view.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.ads.CrsDialogFragment;
import com.lorvirio.ads.InterstitialAdHelper;
import com.lorvirio.model.Alarm;
import com.lorvirio.service.AlarmService;
import com.lorvirio.service.LockScreenService;
import com.lorvirio.service.StopwatchService;
import com.lorvirio.service.TimerService;
import com.lorvirio.utils.AlarmDatabase;
import com.lorvirio.utils.AlarmLog;
import com.lorvirio.utils.AlarmReceiver;
import com.lorvirio.utils.AlarmUtils;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.utils.TimeUtils;
import com.lorvirio.view.fragment.AlarmListFragment;
import com.lorvirio.view.fragment.SettingFragment;
import com.lorvirio.view.fragment.TimerFragment2;
import com.exit.dialog.ExitDialog;
import com.exit.dialog.ExitListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Value of the launching intent's "DATA" extra that onCreate handles by ringing the alarm and
     * laying out its buttons through setAlarmLayout.
     */
    private static final int ALARM_TYPE_SNOOZE = 2;
    /**
     * "DATA" value for a normal ring; onCreate picks the snooze or stop-only buttons inline from
     * the alarm's snooze minutes.
     */
    private static final int ALARM_TYPE_RING = 1;
    private Toolbar toolbar;
    private TextView timeText, amPmText, stopAlarmText2,
            secondText, fakeSecondText, repeatText,
            timerText, fakeTimeText, stopAlarmText,
            noteText, dayOfWeekText;
    private ImageView alarmIcon, timerIcon, repeatAlarmIcon,
            stopAlarmIcon, completeTimerIcon, clockFaceIcon,
            secondHand, minuteHand, hourHand, stopIcon2;
    private View thinClockView, digitalClockView;
    private Window window;
    private AdView adView;
    /**
     * The leading spaces in these patterns reach the screen as text. The initial timeFormat is
     * replaced by applyTimeFormat at the end of initViews, before the first tick runs 100 ms
     * later.
     */
    private DateFormat dayFormat = new SimpleDateFormat(" EEE");
    private DateFormat timeFormat = new SimpleDateFormat(" HH:mm");
    private DateFormat secondFormat = new SimpleDateFormat("ss");
    private DateFormat amPmFormat = new SimpleDateFormat(" a");
    private AlarmDatabase alarmDb;
    private List<Alarm> alarms;
    private Typeface typeface;
    /**
     * Last color read from the "DF" preference by applyColorPref.
     */
    private int colorStyle;
    /**
     * The launching intent's "DATA" extra: 1 rings an alarm, 2 rings with the snooze layout, 3
     * shows the finished-timer views, and any other value shows the plain clock.
     */
    private int dataType;
    private MediaPlayer mediaPlayer;
    private InterstitialAdHelper adManager;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    public static Handler handler;
    /**
     * Runs the self-reposting clock tick from initViews; onDestroy clears its queue so the tick
     * stops.
     */
    private Handler clockHandler;
    /**
     * Alarm found by id in onCreate while ringing. It stays null when no stored alarm matches.
     * scheduleSnooze and stopAlarm read it.
     */
    private Alarm currentAlarm;
    /**
     * Id from the intent's "ALARM" extra, kept only for the onStop log once onCreate has set it.
     */
    private int alarmId;
    /**
     * Receives the seven actions registered in initViews and applies settings or alarm-service
     * changes while the screen is open; it is unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Same rule as applyTimeFormat: 0 gives 12-hour "hh:mm" with the AM/PM label,
                // anything else gives 24-hour. The tick uses the new format within a second.
                case "FORMAT_TIME":
                    int format_time = intent.getIntExtra("Format", 0);
                    if (format_time == 0) {
                        amPmText.setVisibility(View.VISIBLE);
                        timeFormat = new SimpleDateFormat("hh:mm");
                    } else {
                        amPmText.setVisibility(View.INVISIBLE);
                        timeFormat = new SimpleDateFormat("HH:mm");
                    }
                    break;
                case "Font_style":
                    int clockType = intent.getIntExtra("Clock", 0);
                    // Clock 1 switches to the digital view and loads the font asset whose path is
                    // in the "Font_style" extra. Any other value shows the analog view with the
                    // face chosen by the "THIN" extra.
                    if (clockType == 1) {
                        String font = intent.getStringExtra("Font_style");
                        typeface = Typeface.createFromAsset(getAssets(), font);
                        timeText.setTypeface(typeface);
                        fakeTimeText.setTypeface(typeface);
                        secondText.setTypeface(typeface);
                        fakeSecondText.setTypeface(typeface);
                        amPmText.setTypeface(typeface);
                        dayOfWeekText.setTypeface(typeface);
                        thinClockView.setVisibility(View.INVISIBLE);
                        digitalClockView.setVisibility(View.VISIBLE);
                        // Reapplies the stored "DF" color, so a font change does not reset the
                        // text color.
                        applyColorPref(font);
                    } else {
                        thinClockView.setVisibility(View.VISIBLE);
                        digitalClockView.setVisibility(View.INVISIBLE);
                        int thin = intent.getIntExtra("THIN", 0);
                        applyClockStyle(thin);
                    }
                    break;
                case "Color_style":
                    int color_style = intent.getIntExtra("Color_style", 0);
                    // The extra is applied as given, without applyTextColor's mapping of 0 to
                    // white.
                    timeText.setTextColor(color_style);
                    secondText.setTextColor(color_style);
                    amPmText.setTextColor(color_style);
                    dayOfWeekText.setTextColor(color_style);
                    break;
                case "Update_clock":
                    int value_clock = intent.getIntExtra("Clock", 0);
                    int value_color = intent.getIntExtra("Color_style", 0);
                    updateClock(value_clock, value_color);
                    break;
                case "update_note":
                    int id_update = intent.getIntExtra("update_note", 0);
                    // Reloads from the database so the edited note is visible. This also refreshes
                    // the alarms list that stopAlarm searches by id.
                    alarms = alarmDb.getAllAlarms();
                    for (int i = 0; i < alarms.size(); i++) {
                        if (alarms.get(i).getAlarmId() == id_update) {
                            Log.d("alarmdebug", alarms.get(i).getContentText() + "     update");
                            noteText.setText(alarms.get(i).getContentText());
                        }
                    }
                    break;
                case "STOP_ALARM":
                    // Passing true makes resetToClock leave AlarmService running.
                    stopAlarm(true);
                    break;
                // Gives the same button layout as scheduleSnooze without scheduling anything.
                // Setting "AlarmRepeat" to 1 makes a later stopAlarm cancel the snooze broadcast.
                case "update_repeat":
                    noteText.setVisibility(View.INVISIBLE);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    PrefsManager.getInstance().put("check_alarm", AlarmUtils.OFF_VALUE);
                    repeatAlarmIcon.setVisibility(View.INVISIBLE);
                    repeatText.setVisibility(View.INVISIBLE);
                    stopAlarmIcon.setVisibility(View.INVISIBLE);
                    stopAlarmText.setVisibility(View.INVISIBLE);
                    stopIcon2.setVisibility(View.VISIBLE);
                    stopAlarmText2.setVisibility(View.VISIBLE);
                    PrefsManager.getInstance().put("AlarmRepeat", 1);
                    break;
            }
        }
    };
    /**
     * "Font_style" preference read once in initViews; updateClock reapplies the stored color only
     * when it is non-null.
     */
    private String fontStyle;

    /**
     * Loads the banner; the listener shows it once loaded and removes it from the layout on
     * failure.
     */
    private void initAds() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("xxxx", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("xxxx", "failed");
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Values 1 to 4 select a face and hand drawable set and show the analog view. Any other value,
     * such as the default 0 from "thindf", changes nothing.
     */
    private void applyClockStyle(int thin) {
        if (thin == 1) {
            thinClockView.setVisibility(View.VISIBLE);
            digitalClockView.setVisibility(View.GONE);
            clockFaceIcon.setImageResource(R.drawable.time);
            hourHand.setImageResource(R.drawable.hours);
            minuteHand.setImageResource(R.drawable.minutes);
            secondHand.setImageResource(R.drawable.seconds);
        } else if (thin == 3) {
            thinClockView.setVisibility(View.VISIBLE);
            digitalClockView.setVisibility(View.GONE);
            clockFaceIcon.setImageResource(R.drawable.clock);
            hourHand.setImageResource(R.drawable.ic_hours1);
            minuteHand.setImageResource(R.drawable.ic_minute1);
            secondHand.setImageResource(R.drawable.ic_seconds1);
        } else if (thin == 2) {
            thinClockView.setVisibility(View.VISIBLE);
            digitalClockView.setVisibility(View.GONE);
            clockFaceIcon.setImageResource(R.drawable.clock_1_blue);
            hourHand.setImageResource(R.drawable.ic_hours_1_blue);
            minuteHand.setImageResource(R.drawable.ic_minute_1_blue);
            secondHand.setImageResource(R.drawable.ic_seconds_1_blue);
        } else if (thin == 4) {
            thinClockView.setVisibility(View.VISIBLE);
            digitalClockView.setVisibility(View.GONE);
            clockFaceIcon.setImageResource(R.drawable.clock_3);
            hourHand.setImageResource(R.drawable.hours_3);
            minuteHand.setImageResource(R.drawable.minute_3);
            secondHand.setImageResource(R.drawable.seconds_3);
        }
    }

    /**
     * Style 2 shows the analog clock with the face from "thindf". Any other style shows the
     * digital clock. A non-zero color is applied directly, while 0 falls back to the stored "DF"
     * color, but only when a font preference exists. Example: onCreate passes (Clock pref, 0), so
     * with no font preference the digital text keeps its layout colors.
     */
    private void updateClock(int clockStyle, int color) {
        if (clockStyle == 2) {
            thinClockView.setVisibility(View.VISIBLE);
            digitalClockView.setVisibility(View.GONE);
            int thin_df = PrefsManager.getInstance().get("thindf", Integer.class, 0);
            applyClockStyle(thin_df);
        } else {
            digitalClockView.setVisibility(View.VISIBLE);
            thinClockView.setVisibility(View.GONE);
            if (color != 0) {
                timeText.setTextColor(color);
                amPmText.setTextColor(color);
                secondText.setTextColor(color);
                dayOfWeekText.setTextColor(color);
            } else {
                if (fontStyle != null) {
                    applyColorPref(fontStyle);
                }
            }
        }
    }

    /**
     * Builds a wall-clock time of now plus the alarm's snooze minutes with a single carry.
     * Example: at 23:50 with 15 minutes, minute 65 becomes 5 and hour 24 becomes 0. Since 0 is
     * less than 23, a day is added, giving 00:05 tomorrow. Seconds and milliseconds of calNext
     * keep their current values.
     */
    private void scheduleSnooze(Alarm alarm) {
        int hour, minute;
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minute = Calendar.getInstance().get(Calendar.MINUTE) + alarm.getSnoozeMinutes();
        if (minute >= 60) {
            minute = minute - 60;
            hour = hour + 1;
        }
        if (hour >= 24) {
            hour = 0;
        }
        Calendar calNext = Calendar.getInstance();
        calNext.set(Calendar.HOUR_OF_DAY, hour);
        calNext.set(Calendar.MINUTE, minute);
        if (hour < Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            // snooze crossed midnight
            calNext.add(Calendar.DAY_OF_MONTH, 1);
        }
        Log.d("alarmdebug", "start: " + alarm.getAlarmId());
        // The caller passes currentAlarm, so both ids match. stopAlarm rebuilds the same request
        // code (id + 1000), action and receiver class so its cancel finds this PendingIntent.
        // Extras are not part of PendingIntent matching, so stopAlarm's zero extras still match.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier snooze.
        pendingIntent = PendingIntent.getBroadcast(this, currentAlarm.getAlarmId() + 1000,
                new Intent(this, AlarmReceiver.class)
                        .setAction("AlarmRepeat")
                        .putExtra("ALARM", currentAlarm.getAlarmId())
                        .putExtra("HOUR", hour)
                        .putExtra("Minutes", minute)
                , PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android M on, setExactAndAllowWhileIdle fires even in Doze. From KitKat on, plain
        // set may be batched, so setExact is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calNext.getTimeInMillis(), pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calNext.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calNext.getTimeInMillis(), pendingIntent);
        }
        repeatAlarmIcon.setVisibility(View.GONE);
        repeatText.setVisibility(View.GONE);
        stopAlarmIcon.setVisibility(View.GONE);
        stopAlarmText.setVisibility(View.GONE);
        stopIcon2.setVisibility(View.VISIBLE);
        stopAlarmText2.setVisibility(View.VISIBLE);
        // Marks a pending snooze for stopAlarm, stopTimer and a later onCreate, which keep the
        // alarm controls hidden or cancel the broadcast.
        PrefsManager.getInstance().put("AlarmRepeat", 1);
        Toast.makeText(this, getString(R.string.alarm_in) + " " + alarm.getSnoozeMinutes() + " " + getString(R.string.minutes), Toast.LENGTH_SHORT).show();
    }

    /**
     * Goes through applyTextColor, so an unset "DF" (0) becomes white.
     */
    private void applyColorPref(String font) {
        colorStyle = PrefsManager.getInstance().get("DF", Integer.class, 0);
        applyTextColor(colorStyle);
    }

    /**
     * Resets the screen to the clock. keepService false also stops AlarmService. If "AlarmRepeat"
     * is non-zero, the pending snooze broadcast is cancelled and the flag cleared. When the
     * activity was recreated and currentAlarm is null, the alarm is found through the id that
     * onDestroy saved in "id_alarm".
     */
    private void stopAlarm(boolean keepService) {
            noteText.setVisibility(View.INVISIBLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            resetToClock(keepService);
            if (PrefsManager.getInstance().get("AlarmRepeat", Integer.class) != 0) {
                if (currentAlarm != null) {
                    Log.d("alarmdebug", "stop: " + currentAlarm.getAlarmId());
                    pendingIntent = PendingIntent.getBroadcast(this, currentAlarm.getAlarmId() + 1000,
                            new Intent(this, AlarmReceiver.class)
                                    .setAction("AlarmRepeat")
                                    .putExtra("ALARM", currentAlarm.getAlarmId())
                                    .putExtra("HOUR", 0)
                                    .putExtra("Minutes", 0), PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pendingIntent);
                    PrefsManager.getInstance().put("AlarmRepeat", 0);
                } else {
                    // 0 means onDestroy saved no id, and then nothing is cancelled.
                    int id = PrefsManager.getInstance().get("id_alarm", Integer.class, 0);
                    if (id != 0) {
                        // Searches the list loaded in initViews or refreshed by "update_note".
                        for (int i = 0; i < alarms.size(); i++) {
                            if (alarms.get(i).getAlarmId() == id) {
                                Alarm alarm = alarms.get(i);
                                Log.d("alarmdebug", "stop: " + alarm.getAlarmId());
                                pendingIntent = PendingIntent.getBroadcast(this, alarm.getAlarmId() + 1000,
                                        new Intent(this, AlarmReceiver.class)
                                                .setAction("AlarmRepeat")
                                                .putExtra("ALARM", alarm.getAlarmId())
                                                .putExtra("HOUR", 0)
                                                .putExtra("Minutes", 0), PendingIntent.FLAG_UPDATE_CURRENT);
                                alarmManager.cancel(pendingIntent);
                                PrefsManager.getInstance().put("AlarmRepeat", 0);
                            }
                        }
                    }
                }
            }
    }

    /**
     * Lets the ringing or timer screen show over the keyguard, turn the screen on and keep it on.
     * Stop, snooze and timer completion clear FLAG_KEEP_SCREEN_ON again.
     */
    private void showOverLockscreen() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        );
    }

    /**
     * With 0 snooze minutes only the second stop button is shown. Otherwise the snooze button and
     * the first stop button are shown.
     */
    private void setAlarmLayout(int minutes) {
        if (minutes == 0) {
            repeatAlarmIcon.setVisibility(View.GONE);
            repeatText.setVisibility(View.GONE);
            stopAlarmText2.setVisibility(View.VISIBLE);
            stopIcon2.setVisibility(View.VISIBLE);
            stopAlarmIcon.setVisibility(View.GONE);
            stopAlarmText.setVisibility(View.GONE);
        } else {
            repeatAlarmIcon.setVisibility(View.VISIBLE);
            repeatText.setVisibility(View.VISIBLE);
            stopAlarmText2.setVisibility(View.GONE);
            stopIcon2.setVisibility(View.GONE);
            stopAlarmIcon.setVisibility(View.VISIBLE);
            stopAlarmText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the normal clock controls, but keeps them hidden while TimerService runs with
     * "Timer" ON, so the finished-timer layout stays.
     */
    private void resetToClock(boolean keepService) {
        alarmIcon.setVisibility(View.VISIBLE);
        timerIcon.setVisibility(View.VISIBLE);
        repeatAlarmIcon.setVisibility(View.GONE);
        stopAlarmIcon.setVisibility(View.GONE);
        repeatText.setVisibility(View.GONE);
        stopAlarmText.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        stopIcon2.setVisibility(View.GONE);
        stopAlarmText2.setVisibility(View.GONE);
        if (AlarmUtils.isServiceRunning(TimerService.class, this)) {
            if (PrefsManager.getInstance().get("Timer", Integer.class, AlarmUtils.OFF_VALUE) == AlarmUtils.ON_VALUE) {
                alarmIcon.setVisibility(View.GONE);
                timerIcon.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
            }
        }
        if (!keepService) {
            stopService(new Intent(this, AlarmService.class));
            AlarmLog.debug("alarmdebug", "1");
        }
    }

    /**
     * timerIcon is made visible and then invisible, so it ends up INVISIBLE. Only the complete
     * button and timer text remain usable.
     */
    private void showTimerViews() {
        completeTimerIcon.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        timerIcon.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.INVISIBLE);
        alarmIcon.setVisibility(View.INVISIBLE);
        timerIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 0 (unset) is mapped to white before coloring the four digital texts.
     */
    private void applyTextColor(int colorStyle) {
        if (colorStyle == 0) {
            colorStyle = Color.WHITE;
        }
        timeText.setTextColor(colorStyle);
        secondText.setTextColor(colorStyle);
        amPmText.setTextColor(colorStyle);
        dayOfWeekText.setTextColor(colorStyle);
    }

    /**
     * Empty title so the toolbar shows only the menu.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Asks TimeUtils to show the exit ad, which finishes on exit. When ExitDialog.isReady returns
     * true, nothing else is shown. Otherwise a non-cancelable CrsDialogFragment is shown, and
     * confirming it finishes the activity.
     */
    private void showExitDialog() {
        TimeUtils.showExitAd(this, new ExitListener() {
            @Override
            public void onExit(int requestCode) {
                finish();
            }
        });
        if (ExitDialog.isReady(this)) return;
        final CrsDialogFragment dialog = new CrsDialogFragment().setListener(new CrsDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "CrsDialogFragment");
    }

    /**
     * Must run before onCreate's intent handling, because those branches search the alarms list
     * loaded here. It also sets the fonts, starts the tick, registers the receiver and applies the
     * time format last.
     */
    @SuppressLint("SimpleDateFormat")
    private void initViews() {
        alarmDb = new AlarmDatabase(this);
        alarms = alarmDb.getAllAlarms();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        clockFaceIcon = findViewById(R.id.clock_number);
        alarmIcon = findViewById(R.id.ivAlarm);
        timerIcon = findViewById(R.id.ivTimer);
        completeTimerIcon = findViewById(R.id.completeTimer);
        repeatText = findViewById(R.id.tvRepeat);
        stopAlarmIcon = findViewById(R.id.stopAlarm);
        repeatAlarmIcon = findViewById(R.id.repeatAlarm);
        timerText = findViewById(R.id.tvTimer);
        timeText = findViewById(R.id.tvTime);
        fakeTimeText = findViewById(R.id.tvTimeFake);
        dayOfWeekText = findViewById(R.id.tvDayOfWeek);
        secondText = findViewById(R.id.tvTimeSecond);
        fakeSecondText = findViewById(R.id.tvTimeSecondFake);
        stopAlarmText = findViewById(R.id.tvStopAlarm);
        hourHand = findViewById(R.id.image_hours);
        minuteHand = findViewById(R.id.image_minutes);
        secondHand = findViewById(R.id.image_seconds);
        hourHand = findViewById(R.id.image_hours);
        minuteHand = findViewById(R.id.image_minutes);
        thinClockView = findViewById(R.id.thin_lime);
        digitalClockView = findViewById(R.id.digital);
        noteText = findViewById(R.id.tvNote);
        stopIcon2 = findViewById(R.id.ivStop2);
        stopAlarmText2 = findViewById(R.id.tvStopAlarm2);
        amPmText = findViewById(R.id.tvAM);
        // The final AM/PM visibility is set by applyTimeFormat at the end of this method.
        amPmText.setVisibility(View.VISIBLE);
        amPmText.setVisibility(View.INVISIBLE);
        repeatText.setVisibility(View.INVISIBLE);
        completeTimerIcon.setVisibility(View.GONE);
        repeatAlarmIcon.setVisibility(View.GONE);
        completeTimerIcon.setOnClickListener(this);
        alarmIcon.setOnClickListener(this);
        timerIcon.setOnClickListener(this);
        stopAlarmIcon.setOnClickListener(this);
        repeatAlarmIcon.setOnClickListener(this);
        timerText.setOnClickListener(this);
        stopIcon2.setOnClickListener(this);
        // With a stored font path, that asset and the stored color are used. Otherwise the bundled
        // digital_7 font is used and text colors stay as in the layout.
        fontStyle = PrefsManager.getInstance().get("Font_style", String.class, null);
        if (fontStyle != null) {
            typeface = Typeface.createFromAsset(getAssets(), fontStyle);
            applyColorPref(fontStyle);
        } else {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/digital_7.ttf");
        }
        timeText.setTypeface(typeface);
        fakeTimeText.setTypeface(typeface);
        secondText.setTypeface(typeface);
        fakeSecondText.setTypeface(typeface);
        amPmText.setTypeface(typeface);
        dayOfWeekText.setTypeface(typeface);
        clockHandler = new Handler();
        // Runs 100 ms after setup and then every second, refreshing the texts and rotating the
        // hands by 6 degrees per second and minute and 30 degrees per hour plus 0.5 per minute.
        // Example: at 15:15:30 the second hand is 180 + 180 = 360, the minute hand 270 + 90 = 360,
        // and the hour hand 7.5 + 450 = 457.5, which is 97.5 modulo 360.
        clockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String time = timeFormat.format(Calendar.getInstance().getTime());
                timeText.setText(time);
                String day = dayFormat.format(Calendar.getInstance().getTime());
                dayOfWeekText.setText(day);
                String seconds = secondFormat.format(Calendar.getInstance().getTime());
                secondText.setText(seconds);
                String ampm = amPmFormat.format(Calendar.getInstance().getTime());
                amPmText.setText(ampm);
                Calendar c = Calendar.getInstance();
                float hour = c.get(Calendar.HOUR_OF_DAY);
                float minute = c.get(Calendar.MINUTE);
                float second = c.get(Calendar.SECOND);

                secondHand.setRotation(180 + (6 * second));
                minuteHand.setRotation(270 + (6 * minute));
                hourHand.setRotation((float) (0.5 * minute + 30 * hour));
                // Reposts itself, so the loop runs until onDestroy removes the callbacks.
                clockHandler.postDelayed(this, 1000);
            }
        }, 100);
        // These action strings must match the cases in actionReceiver; an action left out here is
        // never delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FORMAT_TIME");
        intentFilter.addAction("Font_style");
        intentFilter.addAction("Color_style");
        intentFilter.addAction("Update_clock");
        intentFilter.addAction("update_note");
        intentFilter.addAction("STOP_ALARM");
        intentFilter.addAction("update_repeat");
        registerReceiver(actionReceiver, intentFilter);
        startLockScreenIfNeeded();
        applyTimeFormat();
    }

    /**
     * Any "LockScreen" value other than OFF_VALUE starts LockScreenService unless it is already
     * running.
     */
    private void startLockScreenIfNeeded() {
        int state = PrefsManager.getInstance().get("LockScreen", Integer.class, AlarmUtils.OFF_VALUE);
        if (state != AlarmUtils.OFF_VALUE) {
            if (!AlarmUtils.isServiceRunning(LockScreenService.class, MainActivity.this)) {
                Intent intent = new Intent(MainActivity.this, LockScreenService.class);
                startService(intent);
            }
        }
    }



    /**
     * "FORMAT_TIME" 0 (the default) selects 12-hour text with the AM/PM label, so 15:05 shows
     * "03:05" and " PM". Any other value shows "15:05" and hides the label.
     */
    private void applyTimeFormat() {
        int format_time = PrefsManager.getInstance().get("FORMAT_TIME", Integer.class, 0);
        if (format_time == 0) {
            amPmText.setVisibility(View.VISIBLE);
            timeFormat = new SimpleDateFormat("hh:mm");
        } else {
            amPmText.setVisibility(View.INVISIBLE);
            timeFormat = new SimpleDateFormat("HH:mm");
        }
    }

    /**
     * Returns to the clock, sets "Timer" to OFF and tells TimerService to stop through its
     * "StopService" action. The controls stay hidden if AlarmService is running or a snooze is
     * pending, so a ringing or snoozed alarm keeps its screen.
     */
    private void stopTimer() {
        completeTimerIcon.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        timerIcon.setVisibility(View.VISIBLE);
        alarmIcon.setVisibility(View.VISIBLE);
        PrefsManager.getInstance().put("Timer", AlarmUtils.OFF_VALUE);
        if (AlarmUtils.isServiceRunning(AlarmService.class, this)) {
            toolbar.setVisibility(View.GONE);
            timerIcon.setVisibility(View.GONE);
            alarmIcon.setVisibility(View.GONE);
        }
        if (PrefsManager.getInstance().get("AlarmRepeat", Integer.class, 0) == 1) {
            toolbar.setVisibility(View.GONE);
            timerIcon.setVisibility(View.GONE);
            alarmIcon.setVisibility(View.GONE);
        }
        startService(new Intent(this, TimerService.class)
                .setAction("StopService"));
    }

    /**
     * Shows the snooze, stop and note views and hides the navigation icons and toolbar. Callers
     * then adjust the buttons to the alarm's snooze minutes.
     */
    private void showAlarmRingingViews() {
        repeatText.setVisibility(View.VISIBLE);
        stopAlarmText.setVisibility(View.VISIBLE);
        noteText.setVisibility(View.VISIBLE);
        timerIcon.setVisibility(View.GONE);
        alarmIcon.setVisibility(View.GONE);
        stopAlarmIcon.setVisibility(View.VISIBLE);
        repeatAlarmIcon.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * With no fragment open: a running stopwatch with "stw" 0 is stopped and the activity closes,
     * while another "stw" value asks through the exit dialog. Without a stopwatch, Back does
     * nothing while AlarmService runs, or while TimerService runs with "Timer" ON. Otherwise the
     * exit dialog is shown. With a fragment open, "stw" 2 sends a STOP broadcast instead of
     * leaving the fragment, and any other case pops it.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            if (AlarmUtils.isServiceRunning(StopwatchService.class, this)) {
                if (PrefsManager.getInstance().get("stw", Integer.class, 0) == 0) {
                    stopService(new Intent(this, StopwatchService.class));
                    super.onBackPressed();
                } else {
                    showExitDialog();
                }
            } else {
                if (!AlarmUtils.isServiceRunning(AlarmService.class, this)) {
                    if (AlarmUtils.isServiceRunning(TimerService.class, this)) {
                        if (PrefsManager.getInstance().get("Timer", Integer.class, AlarmUtils.OFF_VALUE) != AlarmUtils.ON_VALUE) {
                            if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
                                showExitDialog();
                            } else {
                                getSupportFragmentManager().popBackStack();
                            }
                        }
                    } else {
                        showExitDialog();
                    }
                }
            }
        } else {
            if (AlarmUtils.isServiceRunning(StopwatchService.class, this)) {
                if (PrefsManager.getInstance().get("stw", Integer.class, 0) == 2) {
                    sendBroadcast(new Intent("STOP"));
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Routes the clock-screen buttons: the navigation icons open fragments, and the alarm and
     * timer buttons stop, snooze or finish.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAlarm:
                AlarmListFragment alarmListFragment = new AlarmListFragment();
                // add() keeps the clock screen underneath, and addToBackStack lets onBackPressed
                // pop the fragment.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                        .add(R.id.lnMainTain, alarmListFragment, MainActivity.class.getName()).addToBackStack(null).commit();
                if (adManager != null) adManager.show();
                break;
            case R.id.ivTimer:
                AlarmLog.debug("alarmdebug", "timer");
                TimerFragment2 timerFragment = new TimerFragment2();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                        .add(R.id.lnMainTain, timerFragment, MainActivity.class.getName()).addToBackStack(null).commit();
                break;
            case R.id.stopAlarm:
                stopAlarm(false);
                break;
            // Silences the ringing through AlarmService's "STOP_ALARM" action, clears
            // "check_alarm", then schedules the snooze for currentAlarm.
            case R.id.repeatAlarm:
                noteText.setVisibility(View.GONE);
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                startService(new Intent(this, AlarmService.class)
                        .setAction("STOP_ALARM"));
                PrefsManager.getInstance().put("check_alarm", AlarmUtils.OFF_VALUE);
                scheduleSnooze(currentAlarm);
                break;
            case R.id.ivStop2:
                stopAlarm(false);
                break;
            case R.id.completeTimer:
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                stopTimer();
                break;
            default:
                break;
        }
    }

    /**
     * window must be set before the branches below call showOverLockscreen, and initViews must run
     * first so the alarms list and views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CrsDialogFragment.downloadAppList(this);
        adManager = new InterstitialAdHelper(this).withAdUnitId(getString(R.string.admob_full_id))
                .setPendingShow(true);
        adManager.load();
        window = getWindow();
        initAds();
        setupToolbar();
        initViews();
        Intent intent = getIntent();
        dataType = intent.getIntExtra("DATA", 0);
        // Restores the snoozed layout when the activity reopens with a snooze pending: only the
        // second stop button is shown.
        if (PrefsManager.getInstance().get("AlarmRepeat", Integer.class) == 1) {
            stopAlarmIcon.setVisibility(View.GONE);
            stopAlarmText.setVisibility(View.GONE);
            toolbar.setVisibility(View.INVISIBLE);
            alarmIcon.setVisibility(View.INVISIBLE);
            timerIcon.setVisibility(View.INVISIBLE);
            stopIcon2.setVisibility(View.VISIBLE);
            stopAlarmText2.setVisibility(View.VISIBLE);
        }
        if (AlarmUtils.isServiceRunning(TimerService.class, this)) {
            int timerRun = PrefsManager.getInstance().get("Timer", Integer.class, AlarmUtils.OFF_VALUE);
            if (timerRun == AlarmUtils.ON_VALUE) {
                showTimerViews();
            }
        }
        // Each stored alarm with the intent's id sets the layout, becomes currentAlarm and starts
        // AlarmService with "ALARM_MINUTES" and that id. No match leaves currentAlarm null and no
        // service is started.
        if (dataType == ALARM_TYPE_SNOOZE) {
            alarmId = intent.getIntExtra("ALARM", 0);
            // Saved so a later recreation while AlarmService.ringingState is 1 can find the same
            // alarm.
            PrefsManager.getInstance().put("ALARM", alarmId);
            showAlarmRingingViews();
            showOverLockscreen();
            for (int i = 0; i < alarms.size(); i++) {
                if (alarms.get(i).getAlarmId() == alarmId) {
                    setAlarmLayout(alarms.get(i).getSnoozeMinutes());
                    currentAlarm = alarms.get(i);
                    noteText.setText(alarms.get(i).getContentText());
                    startService(new Intent(this, AlarmService.class)
                            .setAction("ALARM_MINUTES")
                            .putExtra("ALARM", alarmId));
                }
            }
        } else if (dataType == ALARM_TYPE_RING) {
            alarmId = intent.getIntExtra("ALARM", 0);
            PrefsManager.getInstance().put("ALARM", alarmId);
            showAlarmRingingViews();
            showOverLockscreen();
            for (int i = 0; i < alarms.size(); i++) {
                if (alarms.get(i).getAlarmId() == alarmId) {
                    currentAlarm = alarms.get(i);
                    noteText.setText(alarms.get(i).getContentText());
                    if (alarms.get(i).getSnoozeMinutes() != 0) {
                        repeatAlarmIcon.setVisibility(View.VISIBLE);
                        repeatText.setVisibility(View.VISIBLE);
                        stopAlarmText2.setVisibility(View.GONE);
                        stopIcon2.setVisibility(View.GONE);
                    } else {
                        repeatAlarmIcon.setVisibility(View.GONE);
                        repeatText.setVisibility(View.GONE);
                        stopAlarmText2.setVisibility(View.VISIBLE);
                        stopIcon2.setVisibility(View.VISIBLE);
                        stopAlarmIcon.setVisibility(View.GONE);
                        stopAlarmText.setVisibility(View.GONE);
                    }
                    startService(new Intent(this, AlarmService.class)
                            .setAction("ALARM_MINUTES")
                            .putExtra("ALARM", alarmId));
                }
            }
        } else if (dataType == 3) {
            showOverLockscreen();
            showTimerViews();
        }
        // Rebuilds the ringing layout from the stored "ALARM" id when the activity is created
        // while AlarmService reports ringingState 1, even without a "DATA" extra.
        if (AlarmService.ringingState == 1) {
            int id_alarm = PrefsManager.getInstance().get("ALARM", Integer.class);

            Log.d("alarmdebug", "main " + id_alarm);
            for (int i = 0; i < alarms.size(); i++) {
                if (alarms.get(i).getAlarmId() == id_alarm) {
                    Log.d("alarmdebug", "alarm running");
                    currentAlarm = alarms.get(i);
                    noteText.setText(alarms.get(i).getContentText());
                    showAlarmRingingViews();
                    showOverLockscreen();
                    if (alarms.get(i).getSnoozeMinutes() != 0) {
                        repeatAlarmIcon.setVisibility(View.VISIBLE);
                        repeatText.setVisibility(View.VISIBLE);
                    } else {
                        repeatAlarmIcon.setVisibility(View.GONE);
                        repeatText.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Applies the stored clock style last, after all the layout branches; color 0 means the
        // stored color is used only if a font is set.
        int clock_style = PrefsManager.getInstance().get("Clock", Integer.class, 0);
        updateClock(clock_style, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    /**
     * If AlarmService is still running, the current alarm's id is saved to "id_alarm" so stopAlarm
     * in a new instance can cancel its snooze. The receiver and tick are released before super.
     */
    @Override
    protected void onDestroy() {
        Log.d("alarmdebug", "destroy main");
        if (AlarmUtils.isServiceRunning(AlarmService.class, this) && currentAlarm != null) {
            PrefsManager.getInstance().put("id_alarm", currentAlarm.getAlarmId());
        }
        unregisterReceiver(actionReceiver);
        clockHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_setting:
                SettingFragment settingFragment = new SettingFragment();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                        .add(R.id.lnMainTain, settingFragment, MainActivity.class.getName()).addToBackStack(null).commit();
                if (adManager != null) {
                    adManager.show();
                }
                break;
            case R.id.item_gift:
                if (adManager != null) {
                    adManager.show();
                }
                CrsDialogFragment crsDialogFragment = new CrsDialogFragment();
                crsDialogFragment.show(getSupportFragmentManager(), "CrsDialogFragment");
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only logs the alarm id from onCreate; 0 when no alarm extra was handled.
     */
    @Override
    protected void onStop() {
        Log.d("alarmdebug", "id:" + alarmId);
        super.onStop();
    }
}
