/*
 * Error view that inflates a fixed layout into itself and forwards taps on its reload text to one
 * optional listener.
 */
package com.hq.tutor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.hq.tutor.R;

/**
 * 网络错误界面
 */
public class LoadFailedView extends FrameLayout {

    private ClickListener mListener;

    public LoadFailedView(Context context) {
        super(context);
        init();
    }

    public LoadFailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadFailedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoadFailedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // attachToRoot true adds the inflated layout as this view's child, and every constructor
        // runs this, so the layout must contain textview_reload.
        LayoutInflater.from(getContext()).inflate(R.layout.view_load_failed, this, true);
        findViewById(R.id.textview_reload).setOnClickListener(v -> {
            // The listener is read at tap time, so it can be set after construction, and taps
            // before then are ignored.
            if (mListener != null) {
                mListener.onClick();
            }
        });
    }

    /**
     * Passing null stops callbacks; only one listener is kept.
     */
    public void setClickListener(ClickListener listener) {
        mListener = listener;
    }

    public interface ClickListener {
        void onClick();
    }
}
