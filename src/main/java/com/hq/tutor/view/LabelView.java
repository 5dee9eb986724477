/*
 * A LinearLayout that places its children itself, as wrapping rows of text labels. setData turns
 * strings into styled TextViews that report their index when clicked. onMeasure walks the children
 * left to right, starts a new row when the next one would pass the available width, and sums row
 * heights. onLayout repeats the same row split with the actual width, keeps the rows in mAllViews
 * and mLineHeight, and positions each child by its margins. The style fields are read only when a
 * label is created, so setters must be called before setData to take effect.
 */
package com.hq.tutor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hq.tutor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 自定义标签
 */
public class LabelView extends LinearLayout {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 文字的颜色
     */
    private int textColor = Color.parseColor("#666666");
    /**
     * 文字的大小
     */
    private float textSize = 12;
    /**
     * 标签文本左右上下边距
     */
    private int magrinLeft = 16;
    /**
     * The margins and paddings are plain pixels passed to setMargins and setPadding; they are not
     * converted from dp.
     */
    private int magrinRight = 16;
    private int magrinTop = 10;
    private int magrinBottom = 0;
    /**
     * 标签内部文本左右上下边距
     */
    private int paddingLeft = 30;
    /**
     * Padding inside each label, around its text.
     */
    private int paddingRight = 30;
    private int paddingTop = 10;
    private int paddingBottom = 10;
    /**
     * 标签文本的点击事件
     */
    OnLabelTextViewClickListener onLabelTextViewClickListener;
    /**
     * 存储所有的view
     */
    private List<List<View>> mAllViews = new ArrayList<>();
    /**
     * 每行的高度
     */
    private List<Integer> mLineHeight = new ArrayList<>();


    public LabelView(Context context) {
        super(context);
        init(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Public, so it can be called again; the orientation is set, but the overridden measure and
     * layout decide where children go.
     */
    public void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * 类型：Set类型
     * 内容：设置标签内容
     */
    public void setData(Set<String> mVals) {
        // Positions follow the set's iteration order, and removeAllViews first makes repeated
        // calls replace the labels rather than append.
        int i = 0;
        //重新设置新数据之前清空视图内容
        removeAllViews();

        for (String mVal : mVals) {
            creatTextView(i, mVal);
            i++;
        }
        invalidate();
    }

    /**
     * 类型：List类型
     * 内容：设置标签内容
     */
    public void setData(List<String> mVals) {
        //重新设置新数据之前清空视图内容
        removeAllViews();
        // Positions run from 0 to size-1, and duplicate strings each get their own label.
        for (int i = 0; i < mVals.size(); i++) {
            creatTextView(i, mVals.get(i));
        }
        invalidate();
    }

    /**
     * 创建标签内容
     */
    public void creatTextView(final int position, String text) {
        // Text size 12 is in sp, the unit setTextSize(float) uses, and styling is read from the
        // fields now, so later setter calls do not restyle this label.
        final TextView textView = new TextView(context);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setBackgroundResource(R.drawable.bg_rect_lab);
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // LayoutParams here is LinearLayout.LayoutParams, a MarginLayoutParams, which the casts in
        // onMeasure and onLayout depend on.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(magrinLeft, magrinTop, magrinRight, magrinBottom);
        textView.setLayoutParams(layoutParams);
        // The position is captured now, while the listener field is read at click time, so the
        // listener may be set after setData.
        textView.setOnClickListener(v -> {
            if (onLabelTextViewClickListener != null) {
                onLabelTextViewClickListener.onClick((TextView) v, position);
            }
        });
        addView(textView);
    }

    /**
     * 清除所有的view
     */
    public void clearAllViews() {

        // Same as removeAllViews; the row lists are rebuilt on the next layout pass.
        removeAllViews();
    }

    /**
     * 标签内容的点击事件
     */
    public void setOnLabelTextViewClickListener(OnLabelTextViewClickListener onLabelTextViewClickListener) {
        this.onLabelTextViewClickListener = onLabelTextViewClickListener;
    }

    /**
     * 设置标签内容文字的颜色
     */
    public void setTextColor(int textcolor) {
        // Affects only labels created after this call; the same holds for the size, margin and
        // padding setters.
        this.textColor = textcolor;
    }

    /**
     * 设置标签内容文字大小
     */
    public void setTextSize(float textsize) {
        this.textSize = textsize;
    }

    /**
     * 设置标签文本左右上下边距
     */
    public void setTvMagrins(int magrinLeft, int magrinTop, int magrinRight, int magrinBottom) {
        this.magrinLeft = magrinLeft;
        this.magrinTop = magrinTop;
        this.magrinRight = magrinRight;
        this.magrinBottom = magrinBottom;
    }

    /**
     * 设置标签内内容左右上下边距
     */
    public void setTvPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    /**
     * 设置标签内容文字的点击接口
     */
    public interface OnLabelTextViewClickListener {
        void onClick(TextView textView, int position);
    }

    /**
     * 类型：自定义ViewGroup
     * 内容：标签内控件的测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When widthSize is 0, as an UNSPECIFIED spec can give, every child starts its own row.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //ViewGroup总的宽高
        int sumWidth = 0;
        int sumHeight = 0;
        //每一行的宽高
        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();
        // Each child's footprint includes its margins; the first child that would push the row
        // past widthSize starts a new row.
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            //测量子View的宽高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //得到layoutParams
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            //子View占用的宽高
            int childWidth = child.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            //换行
            if (lineWidth + childWidth > widthSize) {
                //对比得到最大宽度
                sumWidth = Math.max(lineWidth, sumWidth);
                // Example with widthSize 300 and footprints 120, 120, 120: the rows reach 120 and
                // then 240, and the third child gives 360 > 300, so row one closes at 240 and row
                // two starts at 120. A first child wider than widthSize closes an empty row of
                // height 0 before it.
                lineWidth = childWidth;
                //记录行高
                sumHeight += lineHeight;
                lineHeight = childHeight;
            } else {//不换行
                lineWidth += childWidth;
                //对比得到最大的高度
                lineHeight = Math.max(lineHeight, childHeight);
            }
            //记录结尾
            if (i == cCount - 1) {
                // The last row is counted only here, at the final child, so with no children both
                // sums stay 0.
                sumWidth = Math.max(sumWidth, lineWidth);
                sumHeight += lineHeight;
            }
        }
        // EXACTLY specs keep their size; otherwise the widest row and the summed heights are used,
        // and this view's own padding is not added in either pass.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : sumWidth,
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : sumHeight);
    }

    /**
     * 类型：自定义ViewGroup
     * 内容：标签内控件的布局
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The rows are rebuilt from scratch on each pass using getWidth(), the width actually
        // assigned, with the same break rule as onMeasure.
        mAllViews.clear();
        mLineHeight.clear();
        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> lineViews = new ArrayList<>();
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // Measured sizes here exclude the margins, which are added when the break is checked.
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            //记录换行的情况
            if (childWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin
                    + lineWidth > width) {
                //对比记录最大的高度,得到每一行的高度LineHeight
                mLineHeight.add(lineHeight);
                //记录当前行的View
                mAllViews.add(lineViews);

                // The finished row has been stored; if the very first child overflows, that stored
                // row is empty with height 0.
                lineWidth = 0;
                lineHeight = 0;

                //新建一个集合存储下一行的View
                lineViews = new ArrayList<>();
            }
            //不换行，记录View的宽度
            lineWidth += childWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            // A row's height is its tallest child plus that child's vertical margins, the same
            // value used to step down to the next row.
            lineHeight = Math.max(lineHeight, childHeight + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin);
            //不换行的情况下记录当前View
            lineViews.add(child);
        }
        //记录最后一行
        mLineHeight.add(lineHeight);
        // The last row is always stored, so an empty view still has one empty row.
        mAllViews.add(lineViews);
        int left = 0;
        int top = 0;
        //得到总行数
        int lineNum = mAllViews.size();
        for (int i = 0; i < lineNum; i++) {
            //每一行的所有的View
            lineViews = mAllViews.get(i);
            lineHeight = mLineHeight.get(i);
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children are not placed, but their measured width still counted when the
                // rows were split above.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                //计算childView的left,top,right,bottom
                int leftChild = left + lp.leftMargin;
                int topChild = top + lp.topMargin;
                int rightChild = leftChild + child.getMeasuredWidth();
                int bottomChild = topChild + child.getMeasuredHeight();

                child.layout(leftChild, topChild, rightChild, bottomChild);
                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
            // Rows start at x 0 and are left-aligned, and top moves down by the full row height.
            left = 0;
            top += lineHeight;
        }
    }
}
