/*
 * Callback contract reporting a media item's duration and current playback position.
 */
package com.hq.tutor.activity.albumdetail;

public interface MediaInfoCallback {
    void onDuration(long duration);
    void onPlayPosition(long position);
}
