/*
 * Carries one public int index, assigned once in the constructor.
 */
package com.hq.tutor.activity.albumdetail.event;

public class VideoClickPlayEvent {

    public int index;

    public VideoClickPlayEvent(int index) {
        this.index = index;
    }
}
