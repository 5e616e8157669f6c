/*
 * Holds one game's record as public fields that the ten-argument constructor fills in declaration
 * order. gameId, res, msg, engine, source and banner are final, while sort, gameName, intersDelay
 * and exUrl stay writable after construction.
 */
package com.ey.sdk.cymcdv.gamesupport;

/**
 * One game of w3/list.json. name, sort, intersDelay and exUrl change after loading.
 */
public class GameInfo {
    public final int gameId;
    public int sort;
    public final String res;
    public String gameName;
    public final String msg;
    public final String engine;
    public final String source;
    public final int banner;
    public double intersDelay;
    public String exUrl;

    /**
     * No argument is checked or defaulted, so a null or zero passes straight into the field.
     */
    public GameInfo(int gameId, int sort, String res, String gameName, String msg, String engine,
                    String source, int banner, double intersDelay, String exUrl) {
        this.gameId = gameId;
        this.sort = sort;
        this.res = res;
        this.gameName = gameName;
        this.msg = msg;
        this.engine = engine;
        this.source = source;
        this.banner = banner;
        this.intersDelay = intersDelay;
        this.exUrl = exUrl;
    }
}
