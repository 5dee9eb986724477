/*
 * Holds the play URL that MediaPlayer.load passes to startPlay.
 */
package com.hq.tutor.player.network;

public class PlaySource {
    public String playUrl;
}
