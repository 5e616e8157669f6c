package com.ey.sdk.cymcdv.gamesupport;

/**
 * One song of the music table. isDowned turns true once its pack is delivered.
 */
public class MusicItem {
    public final String musicId;
    public final String orderNumber;
    public final String exBundle;
    public final String fileName;
    public boolean isDowned;

    public MusicItem(String musicId, String orderNumber, String exBundle, String fileName, boolean isDowned) {
        this.musicId = musicId;
        this.orderNumber = orderNumber;
        this.exBundle = exBundle;
        this.fileName = fileName;
        this.isDowned = isDowned;
    }
}
