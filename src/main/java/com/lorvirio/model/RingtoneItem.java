package com.lorvirio.model;

/**
 * A song of the device's music, as AlarmUtils.getAudioSongs reads it from MediaStore. getUri holds
 * the artist, which SongAdapter shows after the name.
 */
public class RingtoneItem {

    private int itemId;
    private String name, uri, path;

    public RingtoneItem(int itemId, String name, String uri, String path) {
        this.itemId = itemId;
        this.name = name;
        this.uri = uri;
        this.path = path;
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }
}
