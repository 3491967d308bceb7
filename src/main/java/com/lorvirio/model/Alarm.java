/*
 * Holds one stored alarm as plain fields and lets it travel between Android components as a
 * Parcelable. The Parcel constructor reads the eight int fields and then the five String fields in
 * exactly the order writeToParcel writes them. CREATOR is the hook the platform calls to rebuild
 * an Alarm, or an array of them, from a Parcel. compareTo lets a list of alarms be sorted by time
 * of day alone.
 */
package com.lorvirio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of AlarmDatabase, filled by column index: repeatDays holds the repeat days, soundName the
 * sound name, contentText the note, timeText the "HH:mm" time,
 * ringtone the sound file and snoozeMinutes the snooze length. Ordered by hour, then minute.
 */
public class Alarm implements Parcelable, Comparable<Alarm> {

    /**
     * The on/off values are kept as ints; the shown service and tests treat 1 as on and 0 as off.
     */
    private int alarmId, volume, vibrate, fadeIn, enabled, hour, minute, snoozeMinutes;
    private String repeatDays, soundName, contentText, timeText, ringtone;

    /**
     * Leaves every int at 0 and every String null until the setters fill them.
     */
    public Alarm() {
    }

    /**
     * Must mirror writeToParcel field for field; reordering or adding a field on one side only
     * would shift every later value read back.
     */
    protected Alarm(Parcel in) {
        alarmId = in.readInt();
        volume = in.readInt();
        vibrate = in.readInt();
        fadeIn = in.readInt();
        enabled = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        snoozeMinutes = in.readInt();
        repeatDays = in.readString();
        soundName = in.readString();
        contentText = in.readString();
        timeText = in.readString();
        ringtone = in.readString();
    }

    /**
     * The platform looks this field up by the name CREATOR to unparcel Alarm objects, so it must
     * keep that name and stay public static final.
     */
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * Ints first, then strings: this order is the contract with the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alarmId);
        dest.writeInt(volume);
        dest.writeInt(vibrate);
        dest.writeInt(fadeIn);
        dest.writeInt(enabled);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(snoozeMinutes);
        dest.writeString(repeatDays);
        dest.writeString(soundName);
        dest.writeString(contentText);
        dest.writeString(timeText);
        dest.writeString(ringtone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores day, id and enabled state. Example: 07:15 against 09:30 gives 7 - 9 = -2, so 07:15
     * sorts first; 09:30 against 09:45 gives 30 - 45 = -15; equal times give 0.
     */
    @Override
    public int compareTo(Alarm other) {
        if (hour != other.hour) {
            return hour - other.hour;
        }
        return minute - other.minute;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * AlarmService divides this by 15 to set the player, so 15 plays at full volume and 12 plays
     * at 0.8.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public int getFadeIn() {
        return fadeIn;
    }

    /**
     * AlarmService ramps the volume up step by step only when this is 1.
     */
    public void setFadeIn(int fadeIn) {
        this.fadeIn = fadeIn;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getRingtone() {
        return ringtone;
    }

    /**
     * AlarmService plays the first bundled sound for null, empty or "1", other bundled sounds for
     * "2" to "4", and parses any other value as a URI.
     */
    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }
}
