/*
 * Marker object with no fields, so its type alone carries the meaning.
 */
package com.hq.tutor.activity.albumdetail.event;

public class AudioClickPauseEvent {

    public AudioClickPauseEvent() {

    }
}
