/*
 * Simple holder of a single public int index given at construction.
 */
package com.hq.tutor.activity.albumdetail.event;

public class VideoClassSelectEvent {

    public int index;

    public VideoClassSelectEvent(int index) {
        this.index = index;
    }
}
