package com.lorvirio.model;

/**
 * A song of the device's music, as AlarmUtils.getAudioSongs reads it from MediaStore, with the
 * artist that SongAdapter shows after the name.
 */
public class RingtoneItem {

    private int itemId;
    private String name, artist, path;

    public RingtoneItem(int itemId, String name, String artist, String path) {
        this.itemId = itemId;
        this.name = name;
        this.artist = artist;
        this.path = path;
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }
}
