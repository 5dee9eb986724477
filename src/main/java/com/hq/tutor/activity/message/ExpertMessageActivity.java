/*
 * Shows the expert message list. onCreate sets up a vertical RecyclerView with a
 * MessageRecyclerViewAdapter and finds the empty-state placeholder, and every onResume fetches the
 * expert messages again. The fetch runs through the response and scheduler transformers, and its
 * result goes to updateMessage, which either fills the adapter or shows the placeholder. The
 * loading indicator is shown before each request and hidden on both success and failure.
 */
package com.hq.tutor.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.message.network.GetMessageResponse;
import com.hq.tutor.activity.message.network.MessageService;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.util.ToastUtil;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ExpertMessageActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private MessageRecyclerViewAdapter mRecyclerViewAdapter;

    private ViewGroup mNoMessageViewGroup;

    /**
     * Opens this screen with no extras; everything it shows is fetched with the current user's
     * token.
     */
    public static void jump(final Context context) {
        Intent intent = new Intent(context, ExpertMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);
        ((TextView)findViewById(R.id.textview_bar_title)).setText("我的客服");

        mRecyclerView = findViewById(R.id.recyclerview_content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mRecyclerViewAdapter = new MessageRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        // Placeholder shown instead of the list when a load returns no messages.
        mNoMessageViewGroup = findViewById(R.id.viewgroup_no_message);

        initBackView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list and its unread counts are current after the user
        // returns from a message they opened.
        loadMessage();
    }

    private void loadMessage() {
        showLoading();
        // The Disposable is added to the inherited mDisposable container instead of being dropped,
        // and the token is read from CurrentUserInfo when the request is built.
        Disposable disposable = RetrofitServiceManager.getInstance().create(MessageService.class)
                .getExpertMessage(CurrentUserInfo.get().token)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        new Consumer<GetMessageResponse>() {
                            @Override
                            public void accept(GetMessageResponse response) throws Exception {
                                updateMessage(response);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideLoading();
                                // Only ApiException failures show a toast; any other error just
                                // ends the loading state and leaves the current list in place.
                                if (throwable instanceof ApiException) {
                                    ToastUtil.apiException(((ApiException)throwable));
                                }
                            }
                        }
                );
        mDisposable.add(disposable);
    }

    /**
     * A null response, null data or an empty list counts as "no messages" and shows the
     * placeholder instead of the list; either one replaces what an earlier load showed.
     */
    private void updateMessage(GetMessageResponse response) {
        hideLoading();
        if (response == null || response.data == null || response.data.size() <= 0) {
            mRecyclerViewAdapter.appendMessageList(new ArrayList<>());
            mNoMessageViewGroup.setVisibility(View.VISIBLE);
        } else {
            mNoMessageViewGroup.setVisibility(View.GONE);
            mRecyclerViewAdapter.appendMessageList(response.data);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }
}
