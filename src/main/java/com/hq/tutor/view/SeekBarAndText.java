/*
 * Seek bar that draws a caller-set text label over itself and slides the label along with the
 * progress. setProgressText stores the label and requests a redraw. onDraw measures the label with
 * the TextPaint set up in init and centres it in a slot 82 dp wide. The slot moves from the left
 * edge at zero progress to the right edge at full progress.
 */
package com.hq.tutor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.hq.tutor.R;

public class SeekBarAndText extends AppCompatSeekBar {

    public SeekBarAndText(Context context) {
        this(context, null);
    }

    public SeekBarAndText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public SeekBarAndText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 画笔
    private Paint mPaint;
    private String mProgressText;
    private Rect mProgressTextRect = new Rect();

    /**
     * Field initializers run once the three-argument constructor returns from super, so resources
     * are available here, and they finish before init.
     */
    private int mThumbWidth = dp2px(82);

    private void init() {
        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#614A40"));
        mPaint.setTextSize(sp2px(12));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == mProgressText) {//如果中间的文字为空，则给一个默认值
            mProgressText = "";
        }
        mPaint.getTextBounds(mProgressText, 0, mProgressText.length(), mProgressTextRect);// 获取文字的长和宽
        // Float division; with max 0 and progress 0 the result is NaN, which fails the percent > 0
        // test below and takes the left-edge branch.
        final float percent = (float) getProgress() / getMax();
        // (thumb - text) / 2 is integer division and centres the text in the slot; the rest shifts
        // the slot by percent times (width - thumb). Example: width 500 px, slot 246 px, text 60
        // px and percent 0.5 give 93 + 127 = 220.
        float textX = (mThumbWidth - mProgressTextRect.width()) / 2 - mThumbWidth * percent + getWidth() * percent; // X
        // Puts the baseline at the middle plus half the text height, so the text sits roughly
        // centred vertically.
        final float textY = getHeight() / 2.0f + mProgressTextRect.height() / 2.0f; // Y
        int rightX = getWidth() - mThumbWidth / 2;
        int leftX = mThumbWidth / 2;
        if (percent > 0) {
            canvas.drawText(mProgressText, textX, textY, mPaint);
            mPaint.getTextBounds(mProgressText, 0, mProgressText.length(), mProgressTextRect);
            mProgressTextRect.offsetTo((int)textX, (int)textY);
        } else {
            // At zero progress the text is centred in the slot at the left edge, the same place
            // the formula gives for percent 0.
            canvas.drawText(mProgressText, (mThumbWidth - mProgressTextRect.width()) / 2, textY, mPaint);
        }
    }

    /**
     * 设置进度条的文字
     */
    public void setProgressText(String progressText) {
        this.mProgressText = progressText;
        // invalidate schedules onDraw, which draws a null text as an empty one.
        this.invalidate();
    }

    /**
     * The cast truncates: 82 dp at density 2.75 is 225.5 px and becomes 225.
     */
    public int dp2px(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    private int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }
}
