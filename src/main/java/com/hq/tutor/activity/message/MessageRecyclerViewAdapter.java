/*
 * Adapter holding a flat list of top-level messages, each bound to a MessageViewHolder along with
 * the activity passed in at construction.
 */
package com.hq.tutor.activity.message;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.activity.message.network.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Message> mMessageList = new ArrayList<>();

    private FragmentActivity mActivity;

    public MessageRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Replaces rather than appends: it clears the list, copies in the given elements and redraws
     * every row. The argument must not be null, because ArrayList.addAll throws on null.
     */
    public void appendMessageList(List<Message> messageList) {
        mMessageList.clear();
        mMessageList.addAll(messageList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return MessageViewHolder.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MessageViewHolder instances.
        MessageViewHolder messageViewHolder = (MessageViewHolder)holder;
        messageViewHolder.bindMessageContent(mActivity, mMessageList.get(position));
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }
}
