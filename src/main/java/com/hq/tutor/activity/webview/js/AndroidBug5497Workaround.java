package com.hq.tutor.activity.webview.js;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the keyboard opens, so
 * input fields low on a web page end up under it. This fits the content's child to the visible
 * frame while the keyboard is up.
 */
public class AndroidBug5497Workaround {

    private final View mContent;
    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mChildLayoutParams;
    private int mUsableHeightPrevious;

    /**
     * Call after setContentView.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mContent = content;
        mChildOfContent = content.getChildAt(0);
        mChildLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        mContent.getLocationOnScreen(location);
        // Height from the top of the content to the bottom of the visible frame.
        int usableHeight = visible.bottom - location[1];
        if (usableHeight == mUsableHeightPrevious) {
            return;
        }
        mUsableHeightPrevious = usableHeight;
        int contentHeight = mContent.getHeight();
        // More than a quarter hidden means the keyboard is up.
        if (usableHeight > 0 && contentHeight - usableHeight > contentHeight / 4) {
            mChildLayoutParams.height = usableHeight;
        } else {
            mChildLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
    }
}
