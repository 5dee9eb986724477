/*
 * Full-screen article list that pages through articles from MainPageService, loading page 1 on
 * create and each next page when the list is scrolled to its last item. Two flags gate requests:
 * mIsLoading is set before every loadArticle call and cleared on success or error, so scroll
 * events during a request are ignored, and mNoMoreArticleList stops paging once the page counter
 * passes the server's pageCount. Results are appended to ArticleListRecyclerViewAdapter, which
 * also draws a footer row.
 */
package com.hq.tutor.activity.articlelist;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.mainpage.network.ArticleList;
import com.hq.tutor.activity.mainpage.network.MainPageService;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.util.ToastUtil;

import io.reactivex.disposables.Disposable;

public class ArticleListActivity extends BaseActivity {
    /**
     * Next page to request, 1-based; advanced only after a successful response, so a failed page
     * is requested again on the next scroll.
     */
    private int mArticleCurrentPage = 1;
    private boolean mIsLoading = false;
    private boolean mNoMoreArticleList;
    private RecyclerView mRecyclerView;
    private ArticleListRecyclerViewAdapter mRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articlelist);

        mRecyclerView = findViewById(R.id.recyclerview_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerViewAdapter = new ArticleListRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        TextView titleView = findViewById(R.id.textview_bar_title);
        titleView.setText("热点资讯");

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mIsLoading || mNoMoreArticleList) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // The adapter's last position is its footer row, so this fires only when the
                // footer is fully in view.
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == mRecyclerViewAdapter.getItemCount() - 1) {
                    // 滚动到底了
                    mIsLoading = true;
                    loadArticle();
                }
            }
        });
        initBackView();

        // Set here as well as in the scroll listener, because loadArticle itself never sets the
        // flag.
        mIsLoading = true;
        loadArticle();
    }

    private void loadArticle() {
        showLoading();

        JsonObject body = new JsonObject();
        body.addProperty("page", mArticleCurrentPage);
        Disposable disposable = RetrofitServiceManager.getInstance().create(MainPageService.class)
                .getMoreArticles(CurrentUserInfo.get().token, body)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::updateArticle, throwable -> {
                    hideLoading();
                    // Clearing the flag lets the next scroll to the bottom retry the same page;
                    // errors that are not ApiException produce no message.
                    mIsLoading = false;
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
        mDisposable.add(disposable);
    }

    private void updateArticle(ArticleList articleList) {
        hideLoading();
        // Example: with pageCount 3, the response for page 3 moves the counter to 4, which exceeds
        // 3 and ends paging.
        mArticleCurrentPage++;
        if (mArticleCurrentPage > articleList.pageCount) {
            mNoMoreArticleList = true;
        }
        mIsLoading = false;

        // The flag is passed along so the footer can show the no-more-data state in the same
        // update.
        mRecyclerViewAdapter.appendArticleList(articleList.data, mNoMoreArticleList);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }
}
