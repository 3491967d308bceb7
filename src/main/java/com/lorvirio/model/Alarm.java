package com.lorvirio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of AlarmDatabase. The names follow the setters AlarmDatabase calls by column index: note
 * holds the repeat days, days the sound name, contentText the note, title the "HH:mm" time,
 * ringtone the sound file and snoozeMinutes the snooze length. Ordered by hour, then minute.
 */
public class Alarm implements Parcelable, Comparable<Alarm> {

    private int alarmId, volume, vibrate, fadeIn, enabled, hour, minute, snoozeMinutes;
    private String note, days, contentText, title, ringtone;

    public Alarm() {
    }

    protected Alarm(Parcel in) {
        alarmId = in.readInt();
        volume = in.readInt();
        vibrate = in.readInt();
        fadeIn = in.readInt();
        enabled = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        snoozeMinutes = in.readInt();
        note = in.readString();
        days = in.readString();
        contentText = in.readString();
        title = in.readString();
        ringtone = in.readString();
    }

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
        dest.writeString(note);
        dest.writeString(days);
        dest.writeString(contentText);
        dest.writeString(title);
        dest.writeString(ringtone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
