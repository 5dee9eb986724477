/*
 * Integer codes for a list item's selection and playback state, from selected and playing to
 * unselected.
 */
package com.hq.tutor.activity.albumdetail.model;

public class ItemStatus {
    public static final int STATUS_SELECT_PLAYING = 0;
    public static final int STATUS_SELECT_PAUSE = 1;
    public static final int STATUS_SELECT_PAUSE_LAST_VIEW = 2;
    public static final int STATUS_UNSELECT = 3;
}
