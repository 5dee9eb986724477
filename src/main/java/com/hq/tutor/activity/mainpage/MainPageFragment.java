/*
 * Shows the main page as a scrollable list whose content comes from the server. When the view is
 * created, the list either uses content already held in MainPageContentHolder or shows the loading
 * view and requests it. A pull to refresh or a tap on the failure view repeats that request.
 * Responses go to MainPageRecyclerViewAdapter, and later article pages are requested by page
 * number and appended. Every request subscription goes into one CompositeDisposable, which is
 * disposed when the fragment is destroyed.
 */
package com.hq.tutor.activity.mainpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.mainpage.network.ArticleList;
import com.hq.tutor.activity.mainpage.network.MainPageContent;
import com.hq.tutor.activity.mainpage.network.MainPageContentHolder;
import com.hq.tutor.activity.mainpage.network.MainPageService;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.LoadFailedView;
import com.hq.tutor.view.LoadingView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MainPageFragment extends Fragment {

    /**
     * Holds every request subscription started here so onDestroy can cancel them all in one call.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewGroup mLoadingView;
    private LoadFailedView mLoadFailedView;
    private MainPageRecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Set true when the initial request starts and set false again in each success and failure
     * callback.
     */
    private boolean mIsLoading = false;

    //Set when the current page number exceeds the total page count returned by the server,
    //so no more articles need to be requested.
    private boolean mNoMoreArticle;

    //Next page of articles to be loaded.
    private int mArticleCurrentPage = 1;

    /**
     * Views must be looked up before initRecyclerView runs, because it uses the list and refresh
     * layout and may call showLoading at once. The failure view starts hidden and only appears
     * from the initial request's error callback.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mainpage, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        mLoadingView = view.findViewById(R.id.layout_loadingview);
        mLoadFailedView = view.findViewById(R.id.view_loadfailed);
        // Retry path: hide the failure view, show the spinner again and repeat the full initial
        // request.
        mLoadFailedView.setClickListener(() -> {
            mLoadFailedView.setVisibility(View.GONE);
            showLoading();
            loadInitData();
        });
        mLoadFailedView.setVisibility(View.GONE);
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerViewAdapter = new MainPageRecyclerViewAdapter(getActivity());
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadInitData();
                // The refresh indicator is cleared right after the request starts, not when it
                // ends; the list changes later, when the response arrives.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Held content is shown without a request and then cleared, so it is used only once; any
        // later creation of this view loads from the network.
        if (MainPageContentHolder.sMainPageContent != null) {
            hideLoading();
            mRecyclerViewAdapter.setInitData(MainPageContentHolder.sMainPageContent);
            MainPageContentHolder.sMainPageContent = null;
        } else {
            showLoading();
            loadInitData();
        }
    }

    /**
     * Restarts paging before the request, so a refresh clears the end-of-list flag and the next
     * loadMore asks for page 1 again.
     */
    private void loadInitData() {
        mNoMoreArticle = false;
        mArticleCurrentPage = 1;

        mIsLoading = true;
        // Sends the current user's token. On success the adapter gets the content; on failure the
        // failure view is shown, and a toast appears only when the error is an ApiException.
        Disposable disposable = RetrofitServiceManager.getInstance().create(MainPageService.class)
                .getMainPageContent(CurrentUserInfo.get().token)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<MainPageContent>() {
                               @Override
                               public void accept(MainPageContent mainPageContent) {
                                   updateMainContent(mainPageContent);
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                mIsLoading = false;
                                mLoadFailedView.setVisibility(View.VISIBLE);
                                if (throwable instanceof ApiException) {
                                    ToastUtil.apiException((ApiException) throwable);
                                }
                            }
                        }
                );
        mDisposable.add(disposable);
    }

    /**
     * Sends mArticleCurrentPage as a JSON body, e.g. page 2 gives {"page":2}. The counter only
     * advances in updateArticle, so after a failure the next call asks for the same page.
     */
    private void loadMore() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("page", mArticleCurrentPage);
        Disposable disposable = RetrofitServiceManager.getInstance().create(MainPageService.class)
                .getMoreArticles(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<ArticleList>() {
                               @Override
                               public void accept(ArticleList articleList) {
                                   updateArticle(articleList);
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                mIsLoading = false;
                                if (throwable instanceof ApiException) {
                                    ToastUtil.apiException((ApiException) throwable);
                                }
                            }
                        }
                );
        mDisposable.add(disposable);
    }

    /**
     * Example: with pageCount 3, the page 3 response moves the counter to 4. Since 4 > 3,
     * mNoMoreArticle becomes true and the adapter is told there is nothing more.
     */
    private void updateArticle(ArticleList articleList) {
        mArticleCurrentPage ++;
        if (mArticleCurrentPage > articleList.pageCount) {
            mNoMoreArticle = true;
        }
        mIsLoading = false;
        mRecyclerViewAdapter.addArticleList(articleList.data, !mNoMoreArticle);
    }

    /**
     * setInitData replaces everything the adapter holds, including articles appended earlier,
     * before the list is made visible.
     */
    private void updateMainContent(MainPageContent mainPageContent) {
        mIsLoading = false;
        mRecyclerViewAdapter.setInitData(mainPageContent);
        hideLoading();
    }

    /**
     * Disposing cancels any request still pending, so its callbacks no longer run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its layout space while the animated
     * loading view is shown.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        ((LoadingView)mLoadingView.findViewById(R.id.loadingview)).startAnim();
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        ((LoadingView)mLoadingView.findViewById(R.id.loadingview)).stopAnim();
        mRecyclerView.setVisibility(View.VISIBLE);
    }
}
