/*
 * Provides the screen for creating a new alarm or editing an existing one, saving it through
 * AlarmDatabase and registering it with AlarmManager. onCreateView decides the mode: arguments
 * that carry an alarm switch on editing and preload the working fields, and initViews then pushes
 * those fields into the views and attaches the listeners. Taps go through onClick and
 * onCheckedChanged, which update shared fields such as the repeat days, vibrate, snooze minutes
 * and the picked hour and minute. saveNewAlarm, or the save-edit path in onClick, then writes the
 * row, builds a PendingIntent keyed by the alarm id and schedules it. Releasing the volume slider
 * previews the chosen sound and sets the system alarm stream volume.
 */
package com.lorvirio.view.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorvirio.model.Alarm;
import com.lorvirio.utils.AlarmDatabase;
import com.lorvirio.utils.AlarmReceiver;
import com.lorvirio.utils.AlarmUtils;
import com.lorvirio.utils.PrefsManager;
import com.lorvirio.view.activity.MainActivity;
import com.superfeedbackforyou.timer.alarm.clock.stopwatch.R;

import java.util.Calendar;
import java.util.List;

/**
 * The fragment implements the listener interfaces itself, so one onClick and one onCheckedChanged
 * switch serve every row, checkbox and switch, and the view id picks the case.
 */
public class EditAlarmFragment extends BaseFragment implements MediaPlayer.OnCompletionListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The vibrate and rising-tone choices are held as 0 or 1, the form passed to insertAlarm and
     * updateAlarm. onCheckedChanged and the row clicks keep them in step with the switches.
     */
    private int vibrate = 0;
    private int risingTone = 0;
    /**
     * This flag becomes true only inside the time picker's onTimeSet. So whenever it is true,
     * alarmCalendar, hour and minute all hold the picked time, and scheduleAlarm and saveNewAlarm
     * rely on that.
     */
    private boolean timeSet = false;
    private AlarmManager alarmManager;

    /**
     * It is rebuilt before each scheduling call and read by scheduleToday and scheduleNextDay, so
     * it must be assigned before either of them runs.
     */
    private PendingIntent alarmIntent;
    /**
     * The picker creates a fresh calendar with the current date each time it opens. Its date part
     * stays today, and scheduleNextDay adds one day when needed.
     */
    private Calendar alarmCalendar = null;
    private MainActivity activity;
    private Toolbar toolbar;
    private SwitchCompat risingToneSwitch, vibrateSwitch;
    private TextView timeText, soundText, repeatText, repeatTimeText, saveText, deleteText, saveEditText;
    private SeekBar volumeSeekBar;
    private View soundRow, vibrateRow, risingToneRow, repeatRow, repeatTimeRow;
    private EditText noteEdit;
    private AlarmDatabase alarmStore;
    /**
     * This snapshot of all alarms is taken once in initViews and is used for the same-time
     * duplicate checks.
     */
    private List<Alarm> alarmList;
    private MediaPlayer mediaPlayer;
    private ImageView repeatIcon;
    /**
     * repeatDaysEdit is non-null only in edit mode, where it starts as the stored alarm's day
     * string. New alarms use repeatDays instead, and each day-related method picks its string by
     * this null check.
     */
    private String repeatDaysEdit, noteText;
    private String soundName = "";
    private String soundUri = "";
    /**
     * hour and minute are the picked time and stay 0 until the picker sets them. vibrateFlag and
     * risingToneFlag hold the stored values that initViews turns into switch states.
     */
    private int hour, minute, originalHour, originalMinute, volume, vibrateFlag, risingToneFlag, repeatMinutes;
    /**
     * For a new alarm this value is both the maximum and the starting progress of the volume bar.
     */
    private int defaultVolume = 15;
    private boolean isEditing = false;
    private Alarm alarm;
    private Bundle arguments;

    private String originalSubtitle = "";
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    AudioManager audioManager;
    /**
     * The receiver is registered in initViews and unregistered in onDestroy. An Update_Alarm
     * broadcast makes the screen reread the chosen sound from preferences, so a sound picked
     * elsewhere shows up in the label.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "Update_Alarm":
                    loadSoundName();
                    break;
            }
        }
    };

    private boolean repeatNextDay = false;
    /**
     * The time picker sets this to 1, and the save-edit path runs its duplicate check only in that
     * case.
     */
    private int timeChanged = 0;
    private int defaultMinuteOffset;

    /**
     * These are the day codes for a new alarm, one digit per ticked day. The string "0" marks no
     * repeat and is what gets stored when nothing is ticked.
     */
    private String repeatDays = "";


    /**
     * Maps a snooze length to its row in showRepeatDialog's list, whose values are 0, 5, 10, 15,
     * 20 and 30. Any other length, for example 25, falls to row 0, the no-repeat entry.
     */
    private int minutesToIndex(int minutes) {
        switch (minutes) {
            case 5:
                return 1;
            case 10:
                return 2;
            case 15:
                return 3;
            case 20:
                return 4;
            case 30:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Returns today's day code in the Calendar.DAY_OF_WEEK numbering used for repeat days, or
     * tomorrow's code when asked, wrapping Saturday (7) round to Sunday (1). For example, on a
     * Friday it returns 6, or 7 with tomorrow set.
     */
    private int weekdayCode(boolean tomorrow) {
        Calendar calendar = Calendar.getInstance();
        int weekday = 0;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekday = tomorrow ? 2 : 1;
                break;
            case Calendar.MONDAY:
                weekday = tomorrow ? 3 : 2;
                break;
            case Calendar.TUESDAY:
                weekday = tomorrow ? 4 : 3;
                break;
            case Calendar.WEDNESDAY:
                weekday = tomorrow ? 5 : 4;
                break;
            case Calendar.THURSDAY:
                weekday = tomorrow ? 6 : 5;
                break;
            case Calendar.FRIDAY:
                weekday = tomorrow ? 7 : 6;
                break;
            case Calendar.SATURDAY:
                weekday = tomorrow ? 1 : 7;
                break;
        }
        return weekday;
    }


    /**
     * The dialog is kept in the shared field so the tvOk case in onClick can dismiss it later.
     * Opening another dialog replaces that reference.
     */
    private void showDialog(View view) {
        dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Re-registers an edited alarm. Only the alarm's id is used; the time comes from the picked
     * hour and minute and from alarmCalendar. Nothing is scheduled unless a time was picked during
     * this visit to the screen.
     */
    private void scheduleAlarm(Alarm alarm) {
        boolean isNextDay = false;
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        if (timeSet) {
            // A picked time equal to the current minute counts as already passed. At 08:30, a pick
            // of 08:30 gives isNextDay true and a pick of 08:31 gives false.
            if (this.hour > hour) {
                isNextDay = false;
            } else {
                if (this.hour == hour) {
                    if (this.minute > minute) {
                        isNextDay = false;
                    } else {
                        isNextDay = true;
                    }
                } else {
                    isNextDay = true;
                }
            }

            // An empty day string is turned into the no-repeat marker "0".
            if (repeatDays.equals("")) {
                repeatDays += "0";
            }
            // The request code is the alarm id, and FLAG_UPDATE_CURRENT reuses any matching
            // PendingIntent while replacing its extras. So each alarm keeps one registration, and
            // rescheduling overwrites the earlier one.
            alarmIntent = PendingIntent.getBroadcast(getContext(), alarm.getAlarmId(), new Intent(getContext(), AlarmReceiver.class).setAction("abc").putExtra(
                    "ALARM", alarm.getAlarmId()), PendingIntent.FLAG_UPDATE_CURRENT);
            if (repeatDaysEdit.equals("0")) {
                if (isNextDay) {
                    scheduleNextDay(alarmCalendar);
                } else {
                    scheduleToday(alarmCalendar);
                }
            } else {
                if (isNextDay)
                    scheduleNextDay(alarmCalendar);
                else
                    scheduleToday(alarmCalendar);
            }
        }
    }


    /**
     * Registers alarmCalendar's own time after zeroing the seconds, so the trigger lands at the
     * start of the picked minute. repeatNextDay records which of the two scheduling paths ran
     * last.
     */
    private void scheduleToday(Calendar alarmCalendar) {
        alarmCalendar.set(Calendar.SECOND, 0);
        // From API 23, setExactAndAllowWhileIdle still fires in Doze. On API 21–22, setExact
        // keeps delivery in the minute AlarmReceiver checks. Below that, a daily repeat is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), alarmIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        }
        repeatNextDay = false;
    }

    /**
     * Reads the sound chosen through preferences. Codes "1" to "4" name bundled tones and store
     * the code itself as soundUri. Any other value is taken as a display name, with the playable
     * URI read from the FileSong key. With no stored song, the fields and the label stay as they
     * were.
     */
    private void loadSoundName() {
        String song = PrefsManager.getInstance().get("song", String.class, null);
        if (song != null) {
            if (song.equals("1")) {
                soundName = getString(R.string.alarm);
                soundUri = "1";
                soundText.setText(getString(R.string.alarm));
            } else if (song.equals("2")) {
                soundUri = "2";
                soundName = getString(R.string.iphone_ring);
                soundText.setText(getString(R.string.iphone_ring));
            } else if (song.equals("3")) {
                soundUri = "3";
                soundName = getString(R.string.morning_mp3);
                soundText.setText(getString(R.string.morning_mp3));
            } else if (song.equals("4")) {
                soundUri = "4";
                soundName = getString(R.string.super_alarm);
                soundText.setText(getString(R.string.super_alarm));

            } else {
                soundName = PrefsManager.getInstance().get("song", String.class);
                soundUri = PrefsManager.getInstance().get("FileSong", String.class);
                soundText.setText(soundName);
            }
        }

    }

    /**
     * Registers the same way as scheduleToday, but one day later: INTERVAL_DAY adds 86,400,000 ms,
     * so a pick of 06:00 made at 09:00 fires at 06:00 tomorrow. Seconds are not zeroed here; it
     * relies on every caller's calendar already having seconds set to 0.
     */
    private void scheduleNextDay(Calendar alarmCalendar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, alarmIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
        }
        repeatNextDay = true;
    }


    /**
     * Offers the snooze lengths. items and values are parallel arrays, so the index which gives
     * both the label and the minutes, and minutesToIndex preselects the current choice.
     */
    private void showRepeatDialog() {
        final String[] items = new String[]{
                getString(R.string.no_repeat),
                getString(R.string.five_minutes),
                getString(R.string.ten_minutes),
                getString(R.string.fifteen_minutes),
                getString(R.string.twenty_minutes),
                getString(R.string.thirty_minutes)
        };
        final int[] values = new int[]{0, 5, 10, 15, 20, 30};
        dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setSingleChoiceItems(
                items,
                minutesToIndex(repeatMinutes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is stored only in repeatMinutes and reaches the database when
                        // the alarm is saved.
                        repeatMinutes = values[which];
                        if (values[which] == 0) {
                            repeatTimeText.setText(getString(R.string.no_repeat));
                        } else {
                            repeatTimeText.setText(values[which] + " " + getString(R.string.minutes));
                        }
                        dialog.dismiss();
                    }
                });
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Asks for confirmation, then cancels the registered alarm, deletes its row, returns to the
     * previous screen and broadcasts UpdateList so the list can reload.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.delete_alarm));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This intent is built without the ALARM extra. PendingIntent matching compares
                // action, component and request code but not extras, so it still finds the
                // registration made at save time.
                PendingIntent contentIntent = PendingIntent.getBroadcast(activity, alarm.getAlarmId(), new Intent(getContext(), AlarmReceiver.class).setAction("abc"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(contentIntent);
                alarmStore.deleteAlarm(alarm.getAlarmId());
                getFragmentManager().popBackStack();
                getContext().sendBroadcast(new Intent().setAction("UpdateList"));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Opens the weekday picker and ticks the saved days, reading repeatDaysEdit in edit mode and
     * repeatDays otherwise. Days are found with contains on single digits, so the no-repeat marker
     * "0" ticks nothing.
     */
    private void showRepeatDaysDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_long_click, null);
        // showDialog stores this dialog in the shared field, which the OK button's onClick later
        // dismisses.
        showDialog(view);
        TextView tvOk = view.findViewById(R.id.tvOk);
        tvOk.setText(android.R.string.ok);

        CheckBox checkMonday = view.findViewById(R.id.checkMonday);
        CheckBox checkTuesday = view.findViewById(R.id.checkTuesday);
        CheckBox checkWednesday = view.findViewById(R.id.checkWednesday);
        CheckBox checkThursday = view.findViewById(R.id.checkThursday);
        CheckBox checkFriday = view.findViewById(R.id.checkFriday);
        CheckBox checkSaturday = view.findViewById(R.id.checkSaturday);
        CheckBox checkSunday = view.findViewById(R.id.checkSunday);
        // Listeners are attached before the saved days are ticked, so each restore also runs
        // updateRepeatDay. In both paths the contains check keeps this from adding a second
        // copy.
        tvOk.setOnClickListener(this);
        checkMonday.setOnCheckedChangeListener(this);
        checkTuesday.setOnCheckedChangeListener(this);
        checkWednesday.setOnCheckedChangeListener(this);
        checkThursday.setOnCheckedChangeListener(this);
        checkFriday.setOnCheckedChangeListener(this);
        checkSaturday.setOnCheckedChangeListener(this);
        checkSunday.setOnCheckedChangeListener(this);
        if (repeatDaysEdit != null) {
            Log.d("AlarmDebug", repeatDaysEdit);
            if (repeatDaysEdit.contains("2")) {
                checkMonday.setChecked(true);
            }
            if (repeatDaysEdit.contains("3")) {
                checkTuesday.setChecked(true);
            }
            if (repeatDaysEdit.contains("4")) {
                checkWednesday.setChecked(true);
            }
            if (repeatDaysEdit.contains("5")) {
                checkThursday.setChecked(true);
            }
            if (repeatDaysEdit.contains("6")) {
                checkFriday.setChecked(true);
            }
            if (repeatDaysEdit.contains("7")) {
                checkSaturday.setChecked(true);
            }
            if (repeatDaysEdit.contains("1")) {
                checkSunday.setChecked(true);
            }
        } else {
            if (!repeatDays.equals("")) {
                if (repeatDays.contains("2")) {
                    checkMonday.setChecked(true);
                }
                if (repeatDays.contains("3")) {
                    checkTuesday.setChecked(true);
                }
                if (repeatDays.contains("4")) {
                    checkWednesday.setChecked(true);
                }
                if (repeatDays.contains("5")) {
                    checkThursday.setChecked(true);
                }
                if (repeatDays.contains("6")) {
                    checkFriday.setChecked(true);
                }
                if (repeatDays.contains("7")) {
                    checkSaturday.setChecked(true);
                }
                if (repeatDays.contains("1")) {
                    checkSunday.setChecked(true);
                }


            }


        }

    }

    /**
     * Saves a new alarm and schedules it, falling back to 07:00 when no time was picked. If any
     * alarm in alarmList already uses the time, only a toast is shown. Either way, the list is
     * told to refresh and the screen closes.
     */
    private void saveNewAlarm() {
        String hourString, minuteString;
        boolean isNextDay = false;
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        if (timeSet) {
            // Both parts are zero-padded for the stored time text: 7 and 5 become "07:05".
            if (this.hour < 10) {
                hourString = "0" + this.hour;
            } else {
                hourString = "" + this.hour;
            }
            if (this.minute < 10) {
                minuteString = "0" + this.minute;
            } else {
                minuteString = "" + this.minute;
            }
            // Same rule as in scheduleAlarm: a time equal to or earlier than now is scheduled one
            // day later.
            if (this.hour > hour) {
                isNextDay = false;
            } else {
                if (this.hour == hour) {
                    if (this.minute > minute) {
                        isNextDay = false;
                    } else {
                        isNextDay = true;
                    }
                } else {
                    isNextDay = true;
                }
            }

            if (repeatDays.equals("")) {
                repeatDays = repeatDays + "0";
            }
            boolean isExist = false;
            // Only hour and minute are compared, so a match blocks the save whatever the repeat
            // days are.
            for (Alarm existing : alarmList) {
                if (existing.getHour() == this.hour && existing.getMinute() == this.minute) {
                    isExist = true;
                }
            }
            if (isExist) {
                Toast.makeText(activity, getString(R.string.isExist), Toast.LENGTH_SHORT).show();
            } else {
                // The note is trimmed before it is stored, and the snooze minutes and sound URI go
                // in with the other settings.
                alarmStore.insertAlarm(repeatDays, volume, soundName, vibrate, risingTone, noteEdit.getText().toString().trim(), hourString + ":" + minuteString,
                        this.hour, this.minute, 1, soundUri, repeatMinutes);
                // insertAlarm does not return the new id, so the code takes the last entry of
                // getAllAlarms as the new row. This depends on that list ending with the latest
                // insert.
                Alarm alarm = alarmStore.getAllAlarms().get(alarmStore.getAllAlarms().size() - 1);
                Log.d("AlarmDebug", alarm.getContentText() + alarm.getAlarmId());
                // The PendingIntent is keyed by the new id, and the same id is passed as the ALARM
                // extra for AlarmReceiver.
                alarmIntent = PendingIntent.getBroadcast(getContext(), alarm.getAlarmId(), new Intent(getContext(), AlarmReceiver.class).setAction("abc").putExtra(
                        "ALARM", alarm.getAlarmId()), PendingIntent.FLAG_UPDATE_CURRENT);
                if (repeatDays.equals("0")) {
                    if (isNextDay)
                        scheduleNextDay(alarmCalendar);
                    else
                        scheduleToday(alarmCalendar);
                } else {
                    if (isNextDay)
                        scheduleNextDay(alarmCalendar);
                    else
                        scheduleToday(alarmCalendar);
                }

            }
        } else {
            // No time picked: the alarm defaults to 07:00
            isNextDay = 7 > hour;
            if (repeatDays.equals("")) {
                repeatDays = repeatDays + "0";
            }
            boolean isExist = false;

            for (Alarm existing : alarmList) {
                if (existing.getHour() == 7 && existing.getMinute() == 0) {
                    isExist = true;
                }
            }
            if (isExist) {
                Toast.makeText(activity, getString(R.string.isExist), Toast.LENGTH_SHORT).show();
            } else {
                alarmStore.insertAlarm(repeatDays, volume, soundName, vibrate, risingTone, noteEdit.getText().toString().trim(), "07:00"
                        , 7, 0, 1, soundUri, repeatMinutes);
                Alarm alarm = alarmStore.getAllAlarms().get(alarmStore.getAllAlarms().size() - 1);

                // Today's 07:00:00 is built here because alarmCalendar is set only by the picker
                // and may still be null at this point.
                Calendar defaultCalendar = Calendar.getInstance();
                defaultCalendar.set(Calendar.HOUR_OF_DAY, 7);
                defaultCalendar.set(Calendar.MINUTE, 0);
                defaultCalendar.set(Calendar.SECOND, 0);

                alarmIntent = PendingIntent.getBroadcast(getContext(), alarm.getAlarmId(), new Intent(getContext(), AlarmReceiver.class).setAction("abc").putExtra("ALARM", alarm.getAlarmId()),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                if (repeatDays.equals("0")) {
                    if (isNextDay)
                        scheduleToday(defaultCalendar);
                    else
                        scheduleNextDay(defaultCalendar);
                } else {
                    if (isNextDay)
                        scheduleToday(defaultCalendar);
                    else
                        scheduleNextDay(defaultCalendar);
                }
            }
        }
        // This runs on every path, including the duplicate case, so the screen always closes after
        // a save attempt.
        getContext().sendBroadcast(new Intent().setAction("UpdateList"));
        getFragmentManager().popBackStack();
    }


    /**
     * Opens a 24-hour picker that starts at the current time. alarmCalendar is reset to now on
     * each open, and only a confirmed pick sets timeSet, hour and minute.
     */
    private void showTimePicker() {
        alarmCalendar = Calendar.getInstance();
        int hour = alarmCalendar.get(Calendar.HOUR_OF_DAY);
        int min = alarmCalendar.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTimeSet(TimePicker picker, int hourOfDay, int minuteOfHour) {
                timeSet = true;
                // Seconds are zeroed so a trigger built from this calendar lands exactly on the
                // minute.
                alarmCalendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
                alarmCalendar.set(Calendar.MINUTE, picker.getCurrentMinute());
                alarmCalendar.set(Calendar.SECOND, 0);
                String minuteString;
                if (minuteOfHour < 10) {
                    minuteString = "0" + minuteOfHour;
                } else {
                    minuteString = "" + minuteOfHour;
                }
                // Only the minute is padded for display, so 7:05 shows as "7:05" while the stored
                // text is "07:05".
                timeText.setText(hourOfDay + ":" + minuteString);
                EditAlarmFragment.this.minute = minuteOfHour;
                EditAlarmFragment.this.hour = hourOfDay;
                Log.d("AlarmDebug", "ss" + EditAlarmFragment.this.hour);
                // Marks the time as changed for the duplicate check in the save-edit path.
                timeChanged = 1;
            }
        }, hour, min, true);
        dialog.show();
    }

    /**
     * Wires up the views and listeners, then fills them either from the fields onCreateView
     * preloaded in edit mode or from the new-alarm defaults.
     */
    @Override
    public void initViews() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // This registration is paired with unregisterReceiver in onDestroy.
        getContext().registerReceiver(updateReceiver, new IntentFilter("Update_Alarm"));
        activity = (MainActivity) getActivity();
        alarmStore = new AlarmDatabase(getContext());
        mediaPlayer = new MediaPlayer();
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.setting_alarm));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        // The list is loaded once, so the duplicate checks see the alarms as they were when this
        // screen opened.
        alarmList = alarmStore.getAllAlarms();
        volumeSeekBar = (SeekBar) findView(R.id.seekbar);
        risingToneSwitch = (SwitchCompat) findView(R.id.mRisingtone);
        vibrateSwitch = (SwitchCompat) findView(R.id.mVibrate);
        noteEdit = (EditText) findView(R.id.edtNote);
        repeatText = (TextView) findView(R.id.tvRepeat);
        timeText = (TextView) findView(R.id.tvTime);
        saveText = (TextView) findView(R.id.tvSave);
        deleteText = (TextView) findView(R.id.tvDelete);
        saveEditText = (TextView) findView(R.id.tvSaveEdit);
        repeatText = (TextView) findView(R.id.tvRepeat);
        repeatIcon = (ImageView) findView(R.id.imgRepeat);
        soundText = (TextView) findView(R.id.tvSound);
        soundRow = findView(R.id.sound);
        repeatRow = findView(R.id.repeat);
        vibrateRow = findView(R.id.vibrate);
        risingToneRow = findView(R.id.rising_tone);
        repeatTimeRow = findView(R.id.repeatTime);
        repeatTimeText = (TextView) findView(R.id.repeat_time);


        vibrateRow.setOnClickListener(this);
        risingToneRow.setOnClickListener(this);
        repeatRow.setOnClickListener(this);
        soundRow.setOnClickListener(this);
        repeatTimeRow.setOnClickListener(this);
        repeatIcon.setOnClickListener(this);
        // Both switches are cleared before their listeners are attached further down, so these two
        // calls do not touch vibrate or risingTone.
        vibrateSwitch.setChecked(false);
        risingToneSwitch.setChecked(false);

        repeatText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        saveEditText.setOnClickListener(this);
        risingToneSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Picks the sound label: codes "1" to "4" map to bundled tone names, any other URI shows
        // soundName, and an empty URI shows the default label.
        if (!soundUri.equals("")) {
            if (soundUri.equals("1")) {
                soundText.setText(getString(R.string.alarm));
            } else if (soundUri.equals("2")) {
                soundText.setText(getString(R.string.iphone_ring));
            } else if (soundUri.equals("3")) {
                soundText.setText(getString(R.string.morning_mp3));
            } else if (soundUri.equals("4")) {
                soundText.setText(getString(R.string.super_alarm));
            } else {
                soundText.setText(soundName);
            }
        } else {
            soundText.setText(getString(R.string._default));
        }
        if (isEditing) {
            if (alarm.getRepeatDays().equals("0")) {
                repeatText.setText(getString(R.string.no_repeat));
            } else {
                repeatText.setText(AlarmUtils.formatRepeatDays(alarm.getRepeatDays()));
            }
            if (!soundUri.equals("")) {
                if (soundUri.equals("1")) {
                    soundText.setText(getString(R.string.alarm));
                } else if (soundUri.equals("2")) {
                    soundText.setText(getString(R.string.iphone_ring));
                } else if (soundUri.equals("3")) {
                    soundText.setText(getString(R.string.morning_mp3));
                } else if (soundUri.equals("4")) {
                    soundText.setText(getString(R.string.super_alarm));
                } else {
                    Log.d("AlarmDebug", soundName);
                    soundText.setText(soundName);
                }
            } else {
                soundText.setText(getString(R.string._default));
            }
            timeText.setText(alarm.getTimeText());
            // The maximum is set again to 15 further down, so the bar ends with a range of 0 to 15
            // and the stored volume as its progress.
            volumeSeekBar.setMax(alarm.getVolume());
            volumeSeekBar.setProgress(volume);
            // The switch listeners are already attached, so these setChecked calls also run
            // onCheckedChanged and copy the stored flags into vibrate and risingTone.
            if (vibrateFlag == 1) {
                vibrateSwitch.setChecked(true);
            } else {
                vibrateSwitch.setChecked(false);
            }
            if (risingToneFlag == 1) {
                risingToneSwitch.setChecked(true);
            } else {
                risingToneSwitch.setChecked(false);
            }
            saveEditText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            saveText.setVisibility(View.GONE);
            if (alarm.getSnoozeMinutes() == 0) {
                repeatTimeText.setText(getString(R.string.no_repeat));
            } else {
                repeatTimeText.setText(alarm.getSnoozeMinutes() + " " + getString(R.string.minutes));
            }
            volumeSeekBar.setMax(15);
            volumeSeekBar.setProgress(volume);
            noteEdit.setText(noteText);
        } else {
            // New-alarm defaults are full volume 15, vibrate on and a 15-minute snooze label,
            // which matches the repeatMinutes value set below.
            volumeSeekBar.setMax(defaultVolume);
            volumeSeekBar.setProgress(defaultVolume);
            volume = 15;
            saveEditText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            saveText.setVisibility(View.VISIBLE);
            vibrateSwitch.setChecked(true);
            // vibrate is also set directly here; the switch listener writes the same value.
            vibrate = 1;
            repeatTimeText.setText("15" + " " + getString(R.string.minutes));

        }
        // This sets the snooze value that the repeat dialog preselects and that the save paths
        // store.
        if (isEditing) {
            repeatMinutes = alarm.getSnoozeMinutes();

        } else {
            repeatMinutes = 15;
        }
    }

    /**
     * Adds or removes one day digit in the active day string: repeatDaysEdit in edit mode,
     * repeatDays otherwise. Adding skips a digit that is already present, and removing deletes it.
     * Digits stay in tick order, so ticking Wednesday and then Monday on an empty string gives
     * "42".
     */
    public void updateRepeatDay(String text, boolean isCheck) {
        if (repeatDaysEdit != null) {
            if (isCheck) {
                if (!repeatDaysEdit.contains(text)) {
                    repeatDaysEdit += text;
                }
            } else {
                if (repeatDaysEdit.contains(text)) {
                    repeatDaysEdit = repeatDaysEdit.replace(text, "");
                }
            }
        } else {
            if (isCheck) {
                if (!repeatDays.contains(text)) {
                    repeatDays += text;
                }
            } else {
                if (repeatDays.contains(text)) {
                    repeatDays = repeatDays.replace(text, "");
                }
            }

        }

    }

    // Day codes follow Calendar.DAY_OF_WEEK: "1" is Sunday through "7" for Saturday
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isCheck) {
        // Checkbox ids map to day digits, and the two switch ids set vibrate and risingTone to 1
        // or 0.
        switch (button.getId()) {
            case R.id.checkSunday:
                updateRepeatDay("1", isCheck);
                break;
            case R.id.checkMonday:
                updateRepeatDay("2", isCheck);
                break;
            case R.id.checkTuesday:
                updateRepeatDay("3", isCheck);
                break;
            case R.id.checkWednesday:
                updateRepeatDay("4", isCheck);
                break;
            case R.id.checkThursday:
                updateRepeatDay("5", isCheck);
                break;
            case R.id.checkFriday:
                updateRepeatDay("6", isCheck);
                break;
            case R.id.checkSaturday:
                updateRepeatDay("7", isCheck);
                break;
            case R.id.mVibrate:
                if (isCheck) {
                    vibrate = 1;
                } else {
                    vibrate = 0;
                }
                break;
            case R.id.mRisingtone:
                if (isCheck) {
                    risingTone = 1;
                } else {
                    risingTone = 0;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // One dispatch serves every clickable view registered in initViews and the day dialog's OK
        // button.
        switch (v.getId()) {
            case R.id.tvTime:
                // Any sound preview is stopped before the picker opens.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                showTimePicker();
                break;
            case R.id.tvOk:
                // Confirms the day dialog. An empty selection becomes the "0" marker and shows no
                // repeat; otherwise AlarmUtils formats the digits for the label.
                if (repeatDaysEdit != null) {
                    if (repeatDaysEdit.equals("")) {
                        repeatDaysEdit += "0";
                        repeatText.setText(getString(R.string.no_repeat));
                    } else if (repeatDaysEdit.equals("0")) {
                        repeatText.setText(getString(R.string.no_repeat));
                    } else {
                        repeatText.setText(AlarmUtils.formatRepeatDays(repeatDaysEdit));
                    }
                } else if (repeatDays.equals("")) {
                    repeatDays += "0";
                    repeatText.setText(getString(R.string.no_repeat));
                } else if (repeatDays.equals("0")) {
                    repeatText.setText(getString(R.string.no_repeat));
                } else {
                    repeatText.setText(AlarmUtils.formatRepeatDays(repeatDays));
                }
                dialog.dismiss();
                break;
            case R.id.repeatTime:
                showRepeatDialog();
                break;
            case R.id.sound:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Opens the sound picker over this screen and passes it the current soundUri. The
                // fragment is added rather than replaced, so this fragment and its fields stay
                // alive underneath.
                SoundPickerFragment soundPickerFragment = new SoundPickerFragment();
                Bundle b = new Bundle();
                b.putString("Check", "Alarm");
                b.putString("CHECK_SOUND", soundUri);
                soundPickerFragment.setArguments(b);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left
                ).add(R.id.lnMainTain, soundPickerFragment, MainActivity.class.getName()).addToBackStack(null).commit();
                break;
            case R.id.repeat:
                showRepeatDaysDialog();
                break;
            case R.id.vibrate:
                // The row toggles the switch and sets the flag directly. The switch listener also
                // fires and writes the same value.
                if (vibrateSwitch.isChecked()) {
                    vibrateSwitch.setChecked(false);
                    vibrate = 0;
                } else {
                    vibrateSwitch.setChecked(true);
                    vibrate = 1;
                }
                break;
            case R.id.rising_tone:
                if (risingToneSwitch.isChecked()) {
                    risingToneSwitch.setChecked(false);
                    risingTone = 0;
                } else {
                    risingToneSwitch.setChecked(true);
                    risingTone = 1;
                }
                break;
            case R.id.tvSave:
                saveNewAlarm();
                break;
            case R.id.imgRepeat:
                showRepeatDaysDialog();
                break;
            case R.id.tvDelete:
                if (isEditing) {
                    showDeleteDialog();
                }
                break;
            case R.id.tvSaveEdit:
                // The duplicate check runs only when the time was changed during this visit.
                boolean isExist = false;
                for (Alarm existing : alarmList) {
                    if (timeChanged == 1) {
                        if (existing.getHour() == hour && existing.getMinute() == minute) {
                            isExist = true;
                        }
                    }

                }
                // On a clash the screen closes without saving.
                if (isExist) {
                    getFragmentManager().popBackStack();
                    Toast.makeText(activity, getString(R.string.isExist), Toast.LENGTH_SHORT).show();

                } else {
                    String hourString, minuteString;
                    // hour and minute stay 0 unless the picker set them. In that case the other
                    // settings are written with 0, 0 and an empty time text, and no rescheduling
                    // is done.
                    if (hour == 0 && minute == 0) {
                        if (repeatDaysEdit.equals("")) {
                            repeatDaysEdit += "0";
                        }
                        alarmStore.updateAlarm(alarm.getAlarmId(), repeatDaysEdit, volume, soundName, vibrate, risingTone,
                                noteEdit.getText().toString().trim(), 0, 0, "", soundUri, repeatMinutes);
                    } else {
                        if (hour < 10) {
                            hourString = "0" + hour;
                        } else {
                            hourString = "" + hour;
                        }
                        if (minute < 10) {
                            minuteString = "0" + minute;
                        } else {
                            minuteString = "" + minute;
                        }
                        if (repeatDaysEdit.equals("")) {
                            repeatDaysEdit += "0";
                        }
                        Log.d("AlarmDebug", repeatDaysEdit);
                        alarmStore.updateAlarm(alarm.getAlarmId(), repeatDaysEdit, volume, soundName, vibrate, risingTone,
                                noteEdit.getText().toString().trim(), hour, minute, hourString + ":" + minuteString, soundUri, repeatMinutes);
                        // The existing registration is cancelled first; scheduleAlarm then builds
                        // the same PendingIntent and registers the new time.
                        alarmIntent = PendingIntent.getBroadcast(getContext(), alarm.getAlarmId(), new Intent(getContext(), AlarmReceiver.class).setAction("abc").
                                        putExtra("ALARM", alarm.getAlarmId()),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // The fresh row is fetched only to supply its id to scheduleAlarm.
                        Alarm updatedAlarm = alarmStore.getAlarm(alarm.getAlarmId());
                        // This local variable shadows the field; both refer to the system alarm
                        // service.
                        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(alarmIntent);
                        scheduleAlarm(updatedAlarm);
                    }
                    getFragmentManager().popBackStack();
                    getContext().sendBroadcast(new Intent("UpdateList"));
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mediaPlayer.stop();
        if (soundUri != null) {
            mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(soundUri));
            mediaPlayer.start();
        } else {
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm);
            mediaPlayer.start();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments being present means edit mode. The Parcelable under alarm_item supplies every
        // working field before initViews reads them.
        arguments = getArguments();
        if (arguments != null) {
            isEditing = true;
            alarm = arguments.getParcelable("alarm_item");
            repeatDaysEdit = alarm.getRepeatDays();
            volume = alarm.getVolume();
            vibrateFlag = alarm.getVibrate();
            risingToneFlag = alarm.getFadeIn();
            noteText = alarm.getContentText();
            soundName = alarm.getSoundName();
            originalHour = alarm.getHour();
            originalMinute = alarm.getMinute();
            originalSubtitle = alarm.getTimeText();
            soundUri = alarm.getRingtone();
            repeatMinutes = alarm.getSnoozeMinutes();

        }
        return inflater.inflate(R.layout.fragment_edit_alarm, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in initViews is removed, and the player is stopped and released
        // so no preview keeps playing after the screen is gone.
        getContext().unregisterReceiver(updateReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDetach() {
        alarmManager = null;
        alarmIntent = null;
        super.onDetach();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Plays a looping preview once the slider is released. Any previous player is stopped and
        // released, then a new one is built from the sound code.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Codes "1" to "4" and the default label map to bundled raw tones, any other string is
        // parsed as a URI, and an empty soundUri uses the alarm tone.
        if (!soundUri.equals("")) {
            if (soundUri.equals("1")) {
                mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm);
            } else if (soundUri.equals("2")) {
                mediaPlayer = MediaPlayer.create(getContext(), R.raw.apple_ring);
            } else if (soundUri.equals("3")) {
                mediaPlayer = MediaPlayer.create(getContext(), R.raw.morning);
            } else if (soundUri.equals("4")) {
                mediaPlayer = MediaPlayer.create(getContext(), R.raw.coi_bao);
            } else if (soundUri.equals(getString(R.string._default))) {
                mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm);
            } else {
                mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(soundUri));
            }
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } else {
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
        // The bar's progress, which ranges from 0 to 15 after initViews, becomes both the saved
        // volume and the system alarm stream volume. Passing flags 0 shows no volume UI.
        volume = volumeSeekBar.getProgress();
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
    }
}
