/*
 * Shows the system message list page by page. onCreate sets up the RecyclerView and starts loading
 * page 1, and a scroll listener asks for the next page once the last row is fully visible.
 * mIsLoading stops scroll events from starting a second request while one runs, and mNoMoreMessage
 * stops all further requests once the page counter passes the server's pageCount. Each page is
 * appended through SubMessageRecyclerViewAdapter together with that flag, which the adapter's
 * footer row shows.
 */
package com.hq.tutor.activity.message;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.message.network.MessageService;
import com.hq.tutor.activity.message.network.SubMessageResponse;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.util.ToastUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SubMessageActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private SubMessageRecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Once this is true it stays true, and the scroll listener never loads again.
     */
    private boolean mNoMoreMessage;
    /**
     * Next page to request. It starts at 1 and advances only after a successful load, so a failed
     * page is requested again on the next scroll.
     */
    private int mCurrentPage = 1;
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub_message);
        ((TextView)findViewById(R.id.textview_bar_title)).setText("系统消息");

        mRecyclerView = findViewById(R.id.recyclerview_content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mRecyclerViewAdapter = new SubMessageRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //未在加载且还有更多数据，同时最后一个ITEM完整可见时才加载
                if (mIsLoading || mNoMoreMessage) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // The footer row counts in getItemCount, so 10 messages make 11 items, and
                    // loading starts when position 10, the footer, is fully visible.
                    if (lastCompletelyVisibleItemPosition == mRecyclerViewAdapter.getItemCount() - 1) {
                        //加载更多功能的代码
                        Log.d("MyRecyclerView", "ScrollView: loading");
                        mIsLoading = true;
                        loadSubMessage();
                    }
                }
            }
        });

        initBackView();

        // Set before the first load so that scrolls during it cannot start a second request for
        // page 1.
        mIsLoading = true;
        loadSubMessage();
    }

    private void loadSubMessage() {
        showLoading();
        // The current page goes out as a string; the other two arguments are fixed.
        Disposable disposable = RetrofitServiceManager.getInstance().create(MessageService.class)
                .getSubMessage(CurrentUserInfo.get().token, "0", "" + mCurrentPage, "10")
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        new Consumer<SubMessageResponse>() {
                            @Override
                            public void accept(SubMessageResponse subMessageResponse) throws Exception {
                                update(subMessageResponse);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideLoading();
                                // Clearing the flag without touching mCurrentPage lets the next
                                // scroll to the end retry the same page.
                                mIsLoading = false;
                                if (throwable instanceof ApiException) {
                                    ToastUtil.apiException(((ApiException)throwable));
                                }
                            }
                        }
                );
        mDisposable.add(disposable);
    }

    private void update(SubMessageResponse subMessageResponse) {
        hideLoading();

        // Worked case: with pageCount 3, loading page 1 moves the counter to 2, and loading page 3
        // moves it to 4, which exceeds 3 and ends paging. A pageCount of 0 ends paging after the
        // first load.
        mCurrentPage++;
        if (mCurrentPage > subMessageResponse.pageCount) {
            mNoMoreMessage = true;
        }

        mIsLoading = false;
        // The flag is passed along so that the footer can show whether more is coming.
        mRecyclerViewAdapter.appendSubMessageList(subMessageResponse.data, mNoMoreMessage);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_FFFFFF;
    }
}
