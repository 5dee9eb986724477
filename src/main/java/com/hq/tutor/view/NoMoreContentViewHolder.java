/*
 * View holder for a list's footer row whose single TextView says either that more items are
 * loading or that the list has ended.
 */
package com.hq.tutor.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.R;

public class NoMoreContentViewHolder extends RecyclerView.ViewHolder {

    private TextView mTextView;

    public NoMoreContentViewHolder(@NonNull View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.textview);
    }

    /**
     * true shows the no-more-content text; false shows the loading text.
     */
    public void setIsNoMoreData(boolean noMore) {
        if (noMore) {
            mTextView.setText("没有更多内容了");
        } else {
            mTextView.setText("正在加载...");
        }
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    public static NoMoreContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_more_content, parent, false);
        return new NoMoreContentViewHolder(view);
    }
}
