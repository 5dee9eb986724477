package com.contrarywind.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stand-in for the contrarywind wheel view: shows the current item between two lines with the
 * items around it above and below. Dragging or flinging turns the wheel, which then snaps to an
 * item; tapping an item turns it to the middle. When the wheel comes to rest on another item than
 * before, the OnItemSelectedListener is told its index. A cyclic wheel goes round past the last
 * item; otherwise it stops at the first and last. Items that are IPickerViewData show
 * getPickerViewText(), others toString().
 */
public class WheelView extends View {
    /**
     * Rows shown: the current item and three on each side.
     */
    private static final int VISIBLE_ITEMS = 7;
    private static final float LINE_SPACING = 1.8f;
    private static final int COLOR_CENTER = 0xFF333333;
    private static final int COLOR_OUTER = 0xFF999999;
    private static final int COLOR_DIVIDER = 0xFFDDDDDD;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private boolean mCyclic;
    private float mTextSize;
    private int mCurrentItem;
    /**
     * How far, in px, the wheel is turned past the current item (positive towards later items).
     */
    private float mOffset;
    /**
     * The item the wheel rested on when the user last touched it.
     */
    private int mItemBeforeScroll;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(COLOR_DIVIDER);
        mDividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setTextSize(16f);
    }

    public void setAdapter(WheelAdapter adapter) {
        stopAnimation();
        mAdapter = adapter;
        mOffset = 0;
        mCurrentItem = toItem(mCurrentItem);
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        mCurrentItem = toItem(mCurrentItem);
        invalidate();
    }

    /**
     * The size of the middle item's text, in sp.
     */
    public void setTextSize(float size) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    /**
     * Shows the given item in the middle at once, without telling the listener.
     */
    public void setCurrentItem(int index) {
        stopAnimation();
        mOffset = 0;
        mCurrentItem = toItem(index);
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int getItemHeight() {
        return Math.round(mTextSize * LINE_SPACING);
    }

    /**
     * A valid item for the index: wrapped round on a cyclic wheel, else kept within the items.
     */
    private int toItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (mCyclic) {
            return (index % count + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    private String getItemText(int index) {
        Object item = mAdapter.getItem(index);
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = getItemHeight();
        float textWidth = 0;
        mTextPaint.setTextSize(mTextSize);
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(getItemText(i)));
        }
        int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerX = (left + right) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, mDividerPaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, mDividerPaint);
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        // The row in the middle, as a fraction while the wheel turns.
        float position = mCurrentItem + mOffset / itemHeight;
        int rowsAround = (int) (getHeight() / 2f / itemHeight) + 1;
        int first = (int) Math.floor(position) - rowsAround;
        int last = (int) Math.ceil(position) + rowsAround;
        for (int row = first; row <= last; row++) {
            if (!mCyclic && (row < 0 || row >= count)) {
                continue;
            }
            int index = (row % count + count) % count;
            float distance = Math.abs(row - position);
            mTextPaint.setColor(distance < 0.5f ? COLOR_CENTER : COLOR_OUTER);
            mTextPaint.setTextSize(mTextSize * (1f - Math.min(distance, 3f) * 0.08f));
            CharSequence text = TextUtils.ellipsize(getItemText(index), mTextPaint, right - left,
                    TextUtils.TruncateAt.END);
            float y = centerY + (row - position) * itemHeight;
            float baseline = y - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(text, 0, text.length(), centerX, baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean turning = mAnimator != null;
                stopAnimation();
                if (!turning) {
                    mItemBeforeScroll = mCurrentItem;
                }
                // A touch that stops a turning wheel is not a tap.
                mDragging = turning;
                mDownY = y;
                mLastY = y;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    scrollBy(mLastY - y);
                }
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    // A fling turns the wheel as far as it would go in a quarter second.
                    float fling = Math.abs(velocity) > mMinFlingVelocity ? -velocity / 4f : 0;
                    settle(mOffset + fling);
                } else {
                    performClick();
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    settle(mOffset + Math.round((y - centerY) / getItemHeight()) * getItemHeight());
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(mOffset);
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    /**
     * Turns the wheel by dy px; a wheel that is not cyclic stops at its first and last items.
     */
    private void scrollBy(float dy) {
        mOffset += dy;
        if (!mCyclic) {
            int itemHeight = getItemHeight();
            float min = -mCurrentItem * itemHeight;
            float max = (getItemsCount() - 1 - mCurrentItem) * itemHeight;
            mOffset = Math.max(min, Math.min(mOffset, max));
        }
        invalidate();
    }

    /**
     * Turns the wheel smoothly to the item nearest to the given offset, then rests there.
     */
    private void settle(float targetOffset) {
        int itemHeight = getItemHeight();
        int steps = Math.round(targetOffset / itemHeight);
        if (!mCyclic) {
            steps = Math.max(-mCurrentItem, Math.min(steps, getItemsCount() - 1 - mCurrentItem));
        }
        final int itemSteps = steps;
        float end = steps * itemHeight;
        if (end == mOffset) {
            rest(itemSteps);
            return;
        }
        long duration = (long) Math.max(100, Math.min(600, Math.abs(end - mOffset) / itemHeight * 60));
        mAnimator = ValueAnimator.ofFloat(mOffset, end);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    mAnimator = null;
                    rest(itemSteps);
                }
            }
        });
        mAnimator.start();
    }

    /**
     * The wheel rests steps items on from the current one; the listener hears of a new item.
     */
    private void rest(int steps) {
        mCurrentItem = toItem(mCurrentItem + steps);
        mOffset = 0;
        invalidate();
        if (mCurrentItem != mItemBeforeScroll && mListener != null) {
            mListener.onItemSelected(mCurrentItem);
        }
    }

    /**
     * Stops a turn where it is; the wheel keeps its current item.
     */
    private void stopAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
