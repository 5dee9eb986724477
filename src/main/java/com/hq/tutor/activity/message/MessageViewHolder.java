/*
 * One row of the top-level message list. bindMessageContent stores the message and activity and
 * fills the icon, name, latest text, time and unread badge. The click listener is attached once in
 * the constructor and reads whatever message was last bound, so it follows the row through
 * recycling. A click either opens the system message list, or jumps to the message's target and
 * reports the category as read, ignoring the report's outcome.
 */
package com.hq.tutor.activity.message;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.message.network.Message;
import com.hq.tutor.activity.message.network.MessageService;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.EmptyResponse;
import com.hq.tutor.view.badgeview.BadgeView;

import io.reactivex.functions.Consumer;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set by bindMessageContent and read by the click listener; it is null until the first bind.
     */
    private Message mMessage;

    private View mRootView;

    /**
     * JumpHandler needs this on click. It is captured at bind time because the constructor only
     * receives the item view.
     */
    private FragmentActivity mFragmentActivity;

    public static MessageViewHolder createViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_content, parent, false);
        return new MessageViewHolder(itemView);
    }

    public MessageViewHolder(View itemView) {
        super(itemView);
        mRootView = itemView;
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMessage.firstCategory == 0) {
                    // System messages open their own list
                    mRootView.getContext().startActivity(new Intent(mRootView.getContext(), SubMessageActivity.class));
                } else {
                    // The jump happens before the read report is sent and does not wait for it.
                    JumpHandler.jump(mFragmentActivity, mMessage.jumpType, mMessage.jumpContent);

                    // The report carries only the OS type and the category pair, with no message
                    // id, unlike the per-message report in SubMessageViewHolder.
                    JsonObject param = new JsonObject();
                    param.addProperty("osType", "android");
                    param.addProperty("firstCategory", mMessage.firstCategory);
                    param.addProperty("secondCategory", mMessage.secondCategory);
                    // Fire and forget: both the result and any error are dropped, and the row's
                    // badge stays as bound until the row is bound again.
                    RetrofitServiceManager.getInstance().create(MessageService.class)
                            .messageReadReport(CurrentUserInfo.get().token, param)
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.getInstance().applySchedulers())
                            .subscribe(
                                    new Consumer<EmptyResponse>() {
                                        @Override
                                        public void accept(EmptyResponse emptyResponse) throws Exception {
                                            // ignored.
                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // ignored.
                                        }
                                    }
                            );
                }
            }
        });
    }

    public void bindMessageContent(FragmentActivity activity, Message message) {
        mMessage = message;
        mFragmentActivity = activity;

        ImageView imageView = mRootView.findViewById(R.id.imageview_message);
        // Glide.with(activity) ties the image load to the activity's lifecycle.
        Glide.with(activity).load(mMessage.firstCategoryIcon).into(imageView);

        ((TextView)mRootView.findViewById(R.id.textview_message_title)).setText(mMessage.firstCategoryName);
        ((TextView)mRootView.findViewById(R.id.textview_message_desc)).setText(mMessage.latestMessage);
        ((TextView)mRootView.findViewById(R.id.textview_message_time)).setText(mMessage.datetime);

        BadgeView badgeView = mRootView.findViewById(R.id.message_badge);
        // Counts from 1 to 99 are shown as numbers, and anything from 100 up is shown as the text
        // 99+; for example, 7 shows 7 and 150 shows 99+. Zero or a negative count hides the badge.
        if (mMessage.unreadMessageNum > 0) {
            if (mMessage.unreadMessageNum < 100) {
                badgeView.setBadgeCount(mMessage.unreadMessageNum);
            } else {
                badgeView.setText("99+");
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
