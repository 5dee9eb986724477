/*
 * One row of the system message list. bindMessageContent stores the message and activity and fills
 * the cover, time, title and unread dot, clearing any view whose data is empty. The click listener
 * is set once in the constructor and works on the last bound message. On an unread message it
 * sends a read report, marks the message read and hides the dot, and in every case it then jumps
 * to the message's target through JumpHandler.
 */
package com.hq.tutor.activity.message;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.message.network.MessageService;
import com.hq.tutor.activity.message.network.SubMessage;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.EmptyResponse;

import io.reactivex.functions.Consumer;

public class SubMessageViewHolder extends RecyclerView.ViewHolder {
    /**
     * This is the same object the adapter's list holds, so setting read here persists when the row
     * is bound again.
     */
    private SubMessage mSubMessage;

    private View mRootView;

    private FragmentActivity mActivity;

    public static SubMessageViewHolder createViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sub_message_content, parent, false);
        return new SubMessageViewHolder(itemView);
    }

    public SubMessageViewHolder(View itemView) {
        super(itemView);

        mRootView = itemView;
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 点击未读消息时上报已读并隐藏未读标记
                if (!mSubMessage.read) {
                    // Unlike the top-level report, this one includes the message id and title as
                    // well as the categories.
                    JsonObject param = new JsonObject();
                    param.addProperty("messageId", mSubMessage.messageId);
                    param.addProperty("osType", "android");
                    param.addProperty("firstCategory", mSubMessage.firstCategory);
                    param.addProperty("secondCategory", mSubMessage.secondCategory);
                    param.addProperty("messageTitle", mSubMessage.messageTitle);
                    // Both outcomes are ignored, and the local read state below is set without
                    // waiting for the reply.
                    RetrofitServiceManager.getInstance().create(MessageService.class)
                            .messageReadReport(CurrentUserInfo.get().token, param)
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.getInstance().applySchedulers())
                            .subscribe(
                                    new Consumer<EmptyResponse>() {
                                        @Override
                                        public void accept(final EmptyResponse emptyResponse) throws Exception {
                                            // ignored
                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(final Throwable throwable) throws Exception {
                                            // ignored
                                        }
                                    }
                            );

                    // Marking the model read keeps the dot hidden after recycling and stops a
                    // second click from reporting again.
                    mSubMessage.read = true;
                    mRootView.findViewById(R.id.imageview_message_unread).setVisibility(View.GONE);
                }

                // Runs for read and unread messages alike, after the report has been sent off.
                JumpHandler.jump(mActivity, mSubMessage.jumpType, mSubMessage.jumpContent);
            }
        });
    }

    public void bindMessageContent(FragmentActivity activity, SubMessage subMessage) {
        mSubMessage = subMessage;
        mActivity = activity;

        ImageView coverView = mRootView.findViewById(R.id.imageview_message_cover);
        if (!TextUtils.isEmpty(mSubMessage.messageCover)) {
            // Rounds the top two corners by 10 px and leaves the bottom square. With no cover URL,
            // the row's cover is cleared.
            Glide.with(activity).load(mSubMessage.messageCover).apply(RequestOptions.bitmapTransform(new GranularRoundedCorners(10, 10, 0, 0))).into(coverView);
        } else {
            // Clearing also cancels any pending load for this view, so a recycled row does not
            // receive an earlier message's cover.
            Glide.with(activity).clear(coverView);
        }

        // Empty fields clear their views, so a reused row shows nothing of another message.
        if (!TextUtils.isEmpty(mSubMessage.effectiveTime)) {
            ((TextView) mRootView.findViewById(R.id.textview_message_time)).setText(mSubMessage.effectiveTime);
        } else {
            ((TextView) mRootView.findViewById(R.id.textview_message_time)).setText("");
        }

        if (!TextUtils.isEmpty(mSubMessage.messageTitle)) {
            ((TextView) mRootView.findViewById(R.id.message_title)).setText(mSubMessage.messageTitle);
        } else {
            ((TextView) mRootView.findViewById(R.id.message_title)).setText("");
        }

        ImageView unreadView = mRootView.findViewById(R.id.imageview_message_unread);
        // Both branches set visibility, because a recycled row may still show the other state from
        // a previous message.
        if (mSubMessage.read) {
            unreadView.setVisibility(View.GONE);
        } else {
            unreadView.setVisibility(View.VISIBLE);
        }
    }
}
