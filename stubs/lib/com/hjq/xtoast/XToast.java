package com.hjq.xtoast;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Stand-in for XToast: a floating window over every app (a system overlay, so the app must be
 * allowed to draw overlays before show) holding the given view. The window takes the size the
 * view's layout params ask for, else wraps it. The setters return the toast itself for chaining.
 */
public class XToast<X extends XToast<?>> {
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
    private final WindowLayout mDecorView;
    private boolean mShowing;
    private boolean mDraggable;

    @SuppressWarnings("deprecation")
    public XToast(Application application) {
        mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        mDecorView = new WindowLayout(application);
        mWindowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        // Touches outside the window go to whatever is below it, and it never takes the keyboard.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.gravity = Gravity.CENTER;
    }

    @SuppressWarnings("unchecked")
    public X setContentView(View view) {
        mDecorView.removeAllViews();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            mWindowParams.width = params.width;
            mWindowParams.height = params.height;
        }
        mDecorView.addView(view);
        update();
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setGravity(int gravity) {
        mWindowParams.gravity = gravity;
        update();
        return (X) this;
    }

    /**
     * The distance in px from the edge the gravity puts the window on.
     */
    @SuppressWarnings("unchecked")
    public X setYOffset(int px) {
        mWindowParams.y = px;
        update();
        return (X) this;
    }

    /**
     * Lets the user move the window by dragging it; taps still reach the views inside.
     */
    @SuppressWarnings("unchecked")
    public X setDraggable() {
        mDraggable = true;
        return (X) this;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (mShowing) {
            update();
            return;
        }
        mWindowManager.addView(mDecorView, mWindowParams);
        mShowing = true;
    }

    public void cancel() {
        if (!mShowing) {
            return;
        }
        mWindowManager.removeViewImmediate(mDecorView);
        mShowing = false;
    }

    private void update() {
        if (mShowing) {
            mWindowManager.updateViewLayout(mDecorView, mWindowParams);
        }
    }

    /**
     * The window's root. When draggable, a touch that moves past the touch slop is taken from the
     * views inside and moves the window with the finger.
     */
    private class WindowLayout extends FrameLayout {
        private final int mTouchSlop;
        private float mDownX;
        private float mDownY;
        private int mStartX;
        private int mStartY;
        private boolean mDragging;

        WindowLayout(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (!mDraggable) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging && isPastSlop(event)) {
                        startDrag(event);
                    }
                    break;
                default:
                    break;
            }
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!mDraggable) {
                return super.onTouchEvent(event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // No view inside took the touch, so the window itself follows it.
                    onDown(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging && isPastSlop(event)) {
                        startDrag(event);
                    }
                    if (mDragging) {
                        mWindowParams.x = mStartX + (int) (event.getRawX() - mDownX);
                        mWindowParams.y = mStartY + (int) (event.getRawY() - mDownY);
                        update();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    return true;
                default:
                    return true;
            }
        }

        private void onDown(MotionEvent event) {
            mDownX = event.getRawX();
            mDownY = event.getRawY();
            mDragging = false;
        }

        private boolean isPastSlop(MotionEvent event) {
            return Math.abs(event.getRawX() - mDownX) > mTouchSlop
                    || Math.abs(event.getRawY() - mDownY) > mTouchSlop;
        }

        /**
         * From here on the window is placed by its top-left corner on the screen, starting where
         * it is now, so moving the finger moves it the same way whatever the gravity was.
         */
        private void startDrag(MotionEvent event) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            mWindowParams.gravity = Gravity.TOP | Gravity.START;
            mStartX = location[0];
            mStartY = location[1];
            mDownX = event.getRawX();
            mDownY = event.getRawY();
            mDragging = true;
        }
    }
}
