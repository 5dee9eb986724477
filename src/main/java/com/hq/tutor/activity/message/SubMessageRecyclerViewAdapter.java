/*
 * Adapter for the paged system message list. It keeps the loaded messages plus one footer row
 * after them, and chooses each row's view type by position. appendSubMessageList is called once
 * per page and issues range notifications instead of a full refresh. The footer appears only once
 * the list holds at least one message.
 */
package com.hq.tutor.activity.message;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.activity.message.network.SubMessage;
import com.hq.tutor.view.NoMoreContentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SubMessageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SubMessage> mSubMessageList = new ArrayList<>();

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_NO_MORE_CONTENT = 1;

    private FragmentActivity mActivity;

    /**
     * Last value passed to appendSubMessageList; the footer reads it each time it is bound.
     */
    private boolean mNoMoreData;

    public SubMessageRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Appends to the existing list and notifies the inserted range and the footer, which is
     * rebound to show noMoreData. The first messages bring the footer with them, so it is
     * inserted with them. The list must not be null.
     */
    public void appendSubMessageList(List<SubMessage> subMessageList, boolean noMoreData) {
        mNoMoreData = noMoreData;
        int originalSize = mSubMessageList.size();
        mSubMessageList.addAll(subMessageList);
        if (originalSize == 0) {
            // For example, 10 first messages insert 11 rows, 0 to 10, the last being the footer.
            // An empty first page inserts nothing, so there is no footer.
            notifyItemRangeInserted(0, getItemCount());
            return;
        }
        // For example, 10 existing plus 10 new messages insert rows 10 to 19 and push the footer
        // to 20, which is then rebound to pick up the new flag.
        notifyItemRangeInserted(originalSize, subMessageList.size());
        notifyItemChanged(mSubMessageList.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        if (viewType == TYPE_MESSAGE) {
            return SubMessageViewHolder.createViewHolder(parent);
        } else {
            return NoMoreContentViewHolder.createViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // A position equal to the message count is the footer; every earlier position is a
        // message.
        if (position != mSubMessageList.size()) {
            SubMessageViewHolder subMessageViewHolder = (SubMessageViewHolder)holder;
            subMessageViewHolder.bindMessageContent(mActivity, mSubMessageList.get(position));
        } else {
            NoMoreContentViewHolder noMoreContentViewHolder = (NoMoreContentViewHolder)holder;
            noMoreContentViewHolder.setIsNoMoreData(mNoMoreData);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == mSubMessageList.size()) {
            return TYPE_NO_MORE_CONTENT;
        } else {
            return TYPE_MESSAGE;
        }
    }

    @Override
    public int getItemCount() {
        if (mSubMessageList.size() == 0) {
            return 0;
        } else {
            // 比实际列表多一项，用于显示底部的加载提示
            return mSubMessageList.size() + 1;
        }
    }
}
