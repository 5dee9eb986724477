/*
 * Plain value object carrying one public int index set by its constructor.
 */
package com.hq.tutor.activity.albumdetail.event;

public class AudioClassSelectEvent {

    public int index;

    public AudioClassSelectEvent(int index) {
        this.index = index;
    }
}
