/*
 * Holds the live type and id; jumpToLive opens the detail page when type is 0.
 */
package com.hq.tutor.jump;

public class LiveJump {
    public int type;
    public int liveId;
}
