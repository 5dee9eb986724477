/*
 * Holds the title and image URL that FloatWindowModel.setWindowInfo shows.
 */
package com.hq.tutor.floatwindow;

public class FloatWindowInfo {
    public String title;
    public String imgUrl;
}
