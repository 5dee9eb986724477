/*
 * A horizontal row of small dots is drawn centred in the view, one per ViewPager2 page, with the
 * current page in solid white over half-transparent white ones. The page count is read once in
 * setViewPager, and the current page changes only when the owner calls onPageSelected, since no
 * pager callback is registered here.
 */
package com.hq.tutor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.hq.tutor.util.UiUtils;

/**
 * 一个viewpager对应的简单indicator
 */
public class SimpleCircleIndicatorView extends View {

    private ViewPager2 mViewPager;
    private Paint mCirclePaint;
    private int mCurrentPosition;
    /**
     * Zero until setViewPager finds an adapter, and onDraw draws nothing while it is zero.
     */
    private int mPageNumber;
    private float mRadius;
    private int mColorOn;
    private int mColorOff;
    private int mGapSize;

    public SimpleCircleIndicatorView(Context context) {
        super(context);
        init();
    }

    public SimpleCircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleCircleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Call after the adapter is attached, because the item count is read only here.
     */
    public void setViewPager(ViewPager2 viewPager) {
        mViewPager = viewPager;
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mPageNumber = mViewPager.getAdapter().getItemCount();
        }
    }

    private void init() {
        mRadius = UiUtils.dip2px(getContext(), 3);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorOn = Color.WHITE;
        mColorOff = Color.parseColor("#80FFFFFF");
        // Distance between dot centres, not between dot edges.
        mGapSize = UiUtils.dip2px(getContext(), 10);
    }

    /**
     * No range check: the position is stored as given and only decides where the solid dot is
     * drawn.
     */
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageNumber <= 0) {
            return;
        }

        // Centres the row of dot centres: width 200px, 3 pages and a 30px gap give left = (200 -
        // 60) / 2 = 70, so dots sit at 70, 100 and 130.
        float left = (getWidth() - (mPageNumber - 1) * mGapSize) * 0.5f;
        float centerY = getHeight() * 0.5F;

        mCirclePaint.setColor(mColorOff);
        for (int i = 0; i < mPageNumber; i++) {
            canvas.drawCircle(left + i * mGapSize, centerY, mRadius, mCirclePaint);
        }

        // The selected dot is drawn last so it covers the dim dot at the same spot.
        mCirclePaint.setColor(mColorOn);
        canvas.drawCircle(left + mCurrentPosition * mGapSize, centerY, mRadius, mCirclePaint);
    }

}
