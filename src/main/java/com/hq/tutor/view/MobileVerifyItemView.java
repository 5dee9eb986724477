package com.hq.tutor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.hq.tutor.R;

/**
 * One box of MobileVerifyView: shows one character; the box for the next character is
 * highlighted.
 */
public class MobileVerifyItemView extends AppCompatTextView {

    public MobileVerifyItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setFocus(false);
    }

    public void setFocus(boolean focus) {
        setBackgroundResource(focus ? R.drawable.bg_verify_item_focus : R.drawable.bg_verify_item);
    }
}
