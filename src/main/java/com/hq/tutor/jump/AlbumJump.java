/*
 * Holds the album fields JumpHandler parses from page JSON for album detail jumps.
 */
package com.hq.tutor.jump;

public class AlbumJump {
    public String page;
    public int albumType;//1、5音频 其他视频
    public int albumId;
    public int taskId;
}
