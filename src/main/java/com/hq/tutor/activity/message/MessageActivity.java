/*
 * Shows the top-level message list. Each onResume fetches the current user's messages and hands
 * them to a MessageRecyclerViewAdapter, whose rows open either the system message list or the
 * message's own target. Unlike ExpertMessageActivity, it has no empty-state placeholder. The
 * loading indicator is shown before each request and hidden in both outcomes.
 */
package com.hq.tutor.activity.message;

import android.os.Bundle;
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

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MessageActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private MessageRecyclerViewAdapter mRecyclerViewAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);
        ((TextView)findViewById(R.id.textview_bar_title)).setText("消息");

        mRecyclerView = findViewById(R.id.recyclerview_content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mRecyclerViewAdapter = new MessageRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        initBackView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the unread badges after the user comes back from a
        // category.
        loadMessage();
    }

    private void loadMessage() {
        showLoading();
        // The Disposable goes into the inherited mDisposable container, and the token is taken
        // from CurrentUserInfo when the request is built.
        Disposable disposable = RetrofitServiceManager.getInstance().create(MessageService.class)
                .getMessage(CurrentUserInfo.get().token)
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
                                // Only ApiException failures reach the user as a toast; other
                                // errors only hide the loading indicator.
                                if (throwable instanceof ApiException) {
                                    ToastUtil.apiException(((ApiException)throwable));
                                }
                            }
                        }
                );
        mDisposable.add(disposable);
    }

    private void updateMessage(GetMessageResponse response) {
        hideLoading();

        // A null response or null data leaves whatever an earlier load showed. A non-null list,
        // even an empty one, replaces the rows.
        if (response != null && response.data != null) {
            mRecyclerViewAdapter.appendMessageList(response.data);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }
}
