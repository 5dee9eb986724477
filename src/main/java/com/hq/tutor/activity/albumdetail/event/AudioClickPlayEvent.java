/*
 * Holds one public int index, fixed when the object is constructed.
 */
package com.hq.tutor.activity.albumdetail.event;

public class AudioClickPlayEvent {

    public int index;

    public AudioClickPlayEvent(int index) {
        this.index = index;
    }
}
