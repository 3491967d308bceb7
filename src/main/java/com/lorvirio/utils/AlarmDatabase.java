/*
 * Stores alarms in one SQLite table and provides insert, update, status, delete and read calls on
 * it. SQLiteOpenHelper creates the table through onCreate on first open. Each call opens the
 * database itself through getReadableDatabase or getWritableDatabase, so no setup call is needed
 * first. Reads use SELECT * and copy columns into Alarm by position, which ties getAlarm and
 * getAllAlarms to the column order of the CREATE statement. AlarmReceiver and
 * BootCompletedReceiver read this table to decide when alarms ring and to schedule them again.
 */
package com.lorvirio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvirio.model.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "AlarmManager";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which here leaves the existing table
     * untouched.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_ALARM = "TblAlarm";
    private static final String ID_COLUMN = "id";
    private static final String REPEAT_COLUMN = "repeat";
    private static final String VOLUME_COLUMN = "volume";
    private static final String SOUND_COLUMN = "sound";
    private static final String VIBRATE_COLUMN = "vibrate";
    private static final String RISING_TONE_COLUMN = "risingtone";
    private static final String NOTE_COLUMN = "note";
    private static final String STATUS_COLUMN = "status_alarm";
    private static final String HOUR_COLUMN = "hour";
    private static final String MINUTES_COLUMN = "minutes";
    /**
     * Declared LONG, which SQLite gives NUMERIC affinity. insertAlarm and updateAlarm pass a
     * String, which is stored as a number when it reads as one and as text otherwise, and both
     * readers fetch it back with getString.
     */
    private static final String TIME_ALARM_COLUMN = "time_alarm";
    private static final String FILE_SONG_COLUMN = "file_song";
    private static final String TIME_REPEAT_COLUMN = "time_repeat";
    /**
     * Column order here sets the cursor indexes 0 to 12 that getAlarm and getAllAlarms use, from
     * id at 0 to time_repeat at 12, so adding or moving a column shifts every read. IF NOT EXISTS
     * lets the statement run against a file that already holds the table.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + " "
            + TABLE_ALARM
            + " ("
            + ID_COLUMN
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + REPEAT_COLUMN
            + " TEXT, "
            + VOLUME_COLUMN
            + " INTEGER, "
            + SOUND_COLUMN
            + " TEXT, "
            + VIBRATE_COLUMN
            + " INTEGER, "
            + RISING_TONE_COLUMN
            + " INTEGER, "
            + NOTE_COLUMN
            + " TEXT, "
            + STATUS_COLUMN
            + " INTEGER, "
            + TIME_ALARM_COLUMN
            + " LONG, "
            + HOUR_COLUMN
            + " INTEGER, "
            + MINUTES_COLUMN
            + " INTEGER, "
            + FILE_SONG_COLUMN
            + " TEXT, "
            + TIME_REPEAT_COLUMN
            + " INTEGER "
            + ")";

    public AlarmDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The Alarm is built before the query, so an id with no row returns a new Alarm on which no
     * setter was called. The id is the primary key, so the cursor holds at most one row.
     */
    public Alarm getAlarm(int id){
        Alarm alarm = new Alarm();
        String selectQuery = "Select * from "+TABLE_ALARM+" WHERE " + ID_COLUMN + " = " + id;

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                alarm.setAlarmId(cursor.getInt(0));
                alarm.setRepeatDays(cursor.getString(1));
                alarm.setVolume(cursor.getInt(2));
                alarm.setSoundName(cursor.getString(3));
                alarm.setVibrate(cursor.getInt(4));
                alarm.setFadeIn(cursor.getInt(5));
                alarm.setContentText(cursor.getString(6));
                alarm.setEnabled(cursor.getInt(7));
                alarm.setTimeText(cursor.getString(8));
                alarm.setHour(cursor.getInt(9));
                alarm.setMinute(cursor.getInt(10));
                alarm.setRingtone(cursor.getString(11));
                alarm.setSnoozeMinutes(cursor.getInt(12));
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();

        return alarm;
    }

    /**
     * Indexes map to Alarm setters by position, not by name. Index 1 (repeat) goes to
     * setRepeatDays, 3 (sound) to setSoundName, 5 (risingtone) to setFadeIn and 6 (note) to
     * setContentText. Index 7 (status_alarm) goes to setEnabled, 8 (time_alarm) to setTimeText, 11
     * (file_song) to setRingtone and 12 (time_repeat) to setSnoozeMinutes. AlarmReceiver reads the
     * repeat string through getRepeatDays() and the status through getEnabled(). An empty table
     * gives an empty list.
     */
    public List<Alarm> getAllAlarms() {
        List<Alarm> alarms = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_ALARM, null);
        if (cursor.moveToFirst()) {
            do {
                // Each row gets its own Alarm, unlike getAlarm, which fills a single object.
                Alarm alarm = new Alarm();
                alarm.setAlarmId(cursor.getInt(0));
                alarm.setRepeatDays(cursor.getString(1));
                alarm.setVolume(cursor.getInt(2));
                alarm.setSoundName(cursor.getString(3));
                alarm.setVibrate(cursor.getInt(4));
                alarm.setFadeIn(cursor.getInt(5));
                alarm.setContentText(cursor.getString(6));
                alarm.setEnabled(cursor.getInt(7));
                alarm.setTimeText(cursor.getString(8));
                alarm.setHour(cursor.getInt(9));
                alarm.setMinute(cursor.getInt(10));
                alarm.setRingtone(cursor.getString(11));
                alarm.setSnoozeMinutes(cursor.getInt(12));
                alarms.add(alarm);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return alarms;
    }

    /**
     * Writes 1 or 0 into status_alarm. AlarmReceiver treats only 1 as enabled and writes 0 after a
     * one-shot alarm rings. An id with no row changes nothing.
     */
    public void updateStatus(int id, int status) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STATUS_COLUMN, status);
        sqLiteDatabase.update(TABLE_ALARM, contentValues, ID_COLUMN + " = " + id, null);
    }

    /**
     * Passing 0 for both hour and minute keeps the stored time; otherwise hour, minute and
     * time_alarm are written together. Null for sound or fileSong keeps the stored value, and
     * status_alarm is never changed here.
     */
    public void updateAlarm(int id, String repeat, int volume, String sound, int vibration, int risingTone, String note, int hour, int minute, String timeAlarm, String fileSong, int timeRepeat) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // A null repeat or note is written as NULL rather than left out, unlike sound and
        // fileSong.
        contentValues.put(REPEAT_COLUMN, repeat);
        contentValues.put(VOLUME_COLUMN, volume);
        if (sound != null) {
            contentValues.put(SOUND_COLUMN, sound);
        }
        contentValues.put(VIBRATE_COLUMN, vibration);
        contentValues.put(RISING_TONE_COLUMN, risingTone);
        contentValues.put(NOTE_COLUMN, note);
        if (hour !=0 || minute !=0){
            contentValues.put(HOUR_COLUMN, hour);
            contentValues.put(MINUTES_COLUMN, minute);
            contentValues.put(TIME_ALARM_COLUMN, timeAlarm);
        }
        if (fileSong != null){
            contentValues.put(FILE_SONG_COLUMN, fileSong);
        }
        contentValues.put(TIME_REPEAT_COLUMN, timeRepeat);
        sqLiteDatabase.update(TABLE_ALARM, contentValues, ID_COLUMN + " = " + id, null);
    }

    /**
     * Parameters run timeAlarm, hour, minute, then status, which differs from updateAlarm's hour,
     * minute, timeAlarm order. The id comes from AUTOINCREMENT and is not returned, so the new row
     * can only be found by reading the table back.
     */
    public void insertAlarm(String repeat, int volume, String sound, int vibration, int risingTone, String note, String timeAlarm, int hour, int minute, int status, String fileSong, int timeRepeat) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(REPEAT_COLUMN, repeat);
        contentValues.put(VOLUME_COLUMN, volume);
        contentValues.put(SOUND_COLUMN, sound);
        contentValues.put(VIBRATE_COLUMN, vibration);
        contentValues.put(RISING_TONE_COLUMN, risingTone);
        contentValues.put(NOTE_COLUMN, note);
        contentValues.put(STATUS_COLUMN, status);
        contentValues.put(TIME_ALARM_COLUMN, timeAlarm);
        contentValues.put(HOUR_COLUMN, hour);
        contentValues.put(MINUTES_COLUMN, minute);
        contentValues.put(FILE_SONG_COLUMN, fileSong);
        contentValues.put(TIME_REPEAT_COLUMN, timeRepeat);
        // insert reports a failed write by returning -1 instead of throwing.
        sqLiteDatabase.insert(TABLE_ALARM, null, contentValues);
        sqLiteDatabase.close();
    }

    /**
     * Matches by primary key, so at most one row is removed, and an unknown id removes nothing.
     */
    public void deleteAlarm(int id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(TABLE_ALARM, ID_COLUMN + " = " + id, null);
    }


    /**
     * Runs only when the database file does not exist yet, on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
