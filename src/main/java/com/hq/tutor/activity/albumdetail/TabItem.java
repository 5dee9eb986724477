/*
 * A tab label view that inflates its text and underline into itself and changes their look when
 * select or unselect is called; the caller decides which tab is selected.
 */
package com.hq.tutor.activity.albumdetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hq.tutor.R;

/**
 * Custom tab of the album pages ("目录" / "简介"). Selected: bold dark text over a coloured
 * underline; unselected: grey text without the line.
 */
public class TabItem extends LinearLayout {
    private TextView mTextView;
    private View mLine;

    public TabItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // With attachToRoot true, the layout's views become children of this LinearLayout, which
        // is why the findViewById calls below, made on this view, find them.
        LayoutInflater.from(context).inflate(R.layout.view_album_tab_item, this, true);
        mTextView = findViewById(R.id.textview_tab_label);
        mLine = findViewById(R.id.view_tab_line);
    }

    public void setData(String label) {
        mTextView.setText(label);
    }

    public void select() {
        mTextView.setTextColor(Color.parseColor("#333333"));
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mLine.setVisibility(VISIBLE);
    }

    public void unselect() {
        mTextView.setTextColor(Color.parseColor("#999999"));
        mTextView.setTypeface(Typeface.DEFAULT);
        // INVISIBLE, not GONE, keeps the line's space, so the tab's height stays the same in both
        // states.
        mLine.setVisibility(INVISIBLE);
    }
}
