package com.hq.tutor.view.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hq.tutor.R;

/**
 * Red round badge with an unread count. It shows itself whenever it gets a text and hides itself
 * (GONE) when the text is empty or the count is 0.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * White bold 11sp text, centred on the red background, at least as wide as it is high.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setMinWidth((int) (16 * density + 0.5f));
        setMinHeight((int) (16 * density + 0.5f));
        int padding = (int) (4 * density + 0.5f);
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(R.drawable.bg_badge_red);
    }

    /**
     * Shows the count; 0 hides the badge.
     */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    /**
     * Every setText comes here, so a text such as "99+" also makes a hidden badge visible again.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text) || TextUtils.equals(text, "0")) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }

    /**
     * Puts the badge over the top-right corner of target: target is wrapped, in its place in its
     * parent, in a FrameLayout that also holds the badge.
     */
    public void setTargetView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }
}
