/*
 * Plain value object carrying one public isPlaying flag set by its constructor.
 */
package com.hq.tutor.activity.albumdetail.event;

public class AudioClassPlayingStateChangeEvent {

    public boolean isPlaying;

    public AudioClassPlayingStateChangeEvent(boolean isPlaying){
        this.isPlaying = isPlaying;
    }
}
