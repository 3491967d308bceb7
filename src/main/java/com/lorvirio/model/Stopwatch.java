/*
 * Carries one lap as a Parcelable so it can ride inside an Intent. The Parcel constructor reads
 * the id and then the label in the order writeToParcel writes them, and CREATOR rebuilds single
 * instances and arrays.
 */
package com.lorvirio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One lap: its number and its "mm:ss:hh" label. StopwatchService broadcasts laps as Parcelables and
 * StopwatchFragment stores them with Gson.
 */
public class Stopwatch implements Parcelable {

    private int stopwatchId;
    private String label;

    public Stopwatch(int stopwatchId, String label) {
        this.stopwatchId = stopwatchId;
        this.label = label;
    }

    /**
     * Must read the int before the String, mirroring writeToParcel, or the label is read from the
     * wrong place.
     */
    protected Stopwatch(Parcel in) {
        stopwatchId = in.readInt();
        label = in.readString();
    }

    public static final Creator<Stopwatch> CREATOR = new Creator<Stopwatch>() {
        @Override
        public Stopwatch createFromParcel(Parcel in) {
            return new Stopwatch(in);
        }

        @Override
        public Stopwatch[] newArray(int size) {
            return new Stopwatch[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stopwatchId);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStopwatchId() {
        return stopwatchId;
    }

    public String getLabel() {
        return label;
    }
}
