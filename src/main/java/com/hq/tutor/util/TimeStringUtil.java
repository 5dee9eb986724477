package com.hq.tutor.util;

import java.util.Locale;

/**
 * Formats durations and play positions, all given in milliseconds.
 */
public class TimeStringUtil {

    /**
     * "mm:ss", or "hh:mm:ss" from one hour on. For example, 83000 gives "01:23" and 3723000 gives
     * "01:02:03".
     */
    public static String timeParse(long ms) {
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The length as words for the share card, after "时长：". For example, 831000 gives "13分51秒"
     * and 3723000 gives "1小时2分3秒".
     */
    public static String getTime(long ms) {
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分" + seconds + "秒";
        }
        if (minutes > 0) {
            return minutes + "分" + seconds + "秒";
        }
        return seconds + "秒";
    }
}
