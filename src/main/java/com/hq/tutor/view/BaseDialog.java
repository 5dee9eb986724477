/*
 * Base for dialog fragments whose subclasses supply a layout and a gravity. onStart styles the
 * dialog window from these values before the fragment shows it: it sets the background, the width,
 * the gravity and, for bottom sheets, the slide animation. showDialog adds a given dialog to a
 * FragmentManager only when it is not already added.
 */
package com.hq.tutor.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.hq.tutor.R;
import com.hq.tutor.util.UiUtils;

/**
 * 弹窗基类
 */
public abstract class BaseDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(dialogLayout(), container, false);

        return view;
    }

    @Override
    public void onStart() {
        // Each early exit still calls super.onStart, which shows the dialog, so a missing window
        // only skips the styling.
        if (getDialog() == null) {
            super.onStart();
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            super.onStart();
            return;
        }
        //设置dialog的背景
        if (gravity() == Gravity.BOTTOM) {
            window.setBackgroundDrawable(getResources().getDrawable(bottomBackgroundId()));
        } else {
            window.setBackgroundDrawable(getResources().getDrawable(centerBackgroundId()));
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            super.onStart();
            return;
        }
        // The margin is subtracted once, so a centered dialog gets half on each side. Example:
        // 1080 px screen, 40 dp at density 3 gives 120 px, so the width is 960 px, with 60 px each
        // side.
        if (gravity() == Gravity.CENTER) {
            //宽度为屏幕宽度减去左右边距
            int screenWidth = UiUtils.getScreenWidth();
            if (screenWidth > 0) {
                layoutParams.width = screenWidth - UiUtils.dip2px(getContext(), centerMagrinDip());
            } else {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParams.gravity = gravity();
        if (gravity() == Gravity.BOTTOM) {
            //设置进入退出动画
            window.setWindowAnimations(R.style.dialog_animation_bottom);
        }
        // The attributes are applied before super.onStart shows the dialog, so it appears already
        // sized.
        window.setAttributes(layoutParams);
        super.onStart();
    }

    /**
     * 显示dialog
     *
     * @param dialog          要显示的dialog
     * @param fragmentManager 依附的FragmentManager
     */
    public void showDialog(BaseDialog dialog, FragmentManager fragmentManager) {
        // Acts on the dialog argument, not on this instance, and uses the class's simple name as
        // the fragment tag. Anything show throws is printed and swallowed, such as the
        // IllegalStateException after state is saved.
        if (!dialog.isAdded()) {
            try {
                dialog.show(fragmentManager, dialog.getClass().getSimpleName());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    /**
     * Layout resource inflated by onCreateView.
     */
    protected abstract int dialogLayout();

    /**
     * Gravity constant for the window; BOTTOM and CENTER also choose the background, width and
     * animation.
     */
    protected abstract int gravity();

    //最下面背景
    protected int bottomBackgroundId() {
        return R.drawable.shape_dialog_top;
    }

    //中间背景
    protected int centerBackgroundId() {
        return R.drawable.shape_ffffff_10;
    }

    //中间布局左右边距
    protected int centerMagrinDip() {
        // Total horizontal margin in dp for centered dialogs, converted to pixels in onStart.
        return 40;
    }
}
