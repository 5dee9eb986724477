/*
 * History-only list screen that always uses the history endpoint and the title "我的足迹". Page 1
 * loads on create and again on each swipe refresh. Further pages load when the last item becomes
 * fully visible during a scroll. Each reply passes through loadData, which moves curPage on or
 * marks the end, then gives the items to MyHistoryAdapter.
 */
package com.hq.tutor.activity.my.collecthistory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.util.UiUtils;

import io.reactivex.disposables.Disposable;

/**
 * 我的足迹
 */
public class MyHistoryActivity extends BaseActivity {
    private SwipeRefreshLayout mSRefreshLayout;
    private RecyclerView mRv;
    private MyHistoryAdapter mAdapter;
    private static String historyUrl = "/hqproxy/album/user/history/collect/v1.0";

    private TextView mTitleTv;

    /**
     * Page to ask for next; reset to 1 by a refresh and advanced only after a successful reply.
     */
    private int curPage = 1;

    /**
     * Guards the scroll listener; true from request start until either callback runs.
     */
    private boolean mIsLoading = false;

    /**
     * The page request in flight. A refresh drops it, so its answer cannot land in the new list.
     */
    private Disposable mPageDisposable;

    /**
     * Becomes false once curPage reaches the reported pageCount; only a refresh sets it back.
     */
    private boolean isMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect_zuji);
        initView();
        initData();
    }

    private void initView() {
        mTitleTv = findViewById(R.id.textview_bar_title);
        findViewById(R.id.imageview_back).setOnClickListener(v -> {
            finish();
        });
        mSRefreshLayout = findViewById(R.id.sRefreshLayout_collect_history);
        mSRefreshLayout.setOnRefreshListener(() -> {
            loadCollectList(true);
        });
        mRv = findViewById(R.id.rv_my_collect_history);
        // 9dp side gaps and a 15dp top gap for every item.
        mRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = UiUtils.dip2px(
                        MyHistoryActivity.this, 9);
                outRect.top = UiUtils.dip2px(
                        MyHistoryActivity.this, 15);
                outRect.right = UiUtils.dip2px(
                        MyHistoryActivity.this, 9);
            }
        });
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!mIsLoading && isMore) {
                    GridLayoutManager layoutManager = (GridLayoutManager) mRv.getLayoutManager();
                    // The next page is asked for only once the last item in the adapter is fully
                    // visible, and only while no load is running and more pages remain.
                    if (null != layoutManager && layoutManager.findLastCompletelyVisibleItemPosition() == (mAdapter.getItemCount() - 1)) {
                        loadCollectList(false);
                    }
                }
            }
        });
        mAdapter = new MyHistoryAdapter(this, (position, data) -> {
            // This adapter's items give the jump target through type and id, with -1 as the last
            // argument.
            JumpHandler.jumpToAlbum(this, data.type, data.id + "", -1);
        });
        mRv.setAdapter(mAdapter);
    }

    private void initData() {
        mTitleTv.setText("我的足迹");
        loadCollectList(true);
    }

    /**
     * On refresh the old in-flight request is dropped first, so its reply cannot mix into the list
     * cleared just after.
     */
    private void loadCollectList(boolean isRefresh) {
        mIsLoading = true;
        if (isRefresh) {
            if (mPageDisposable != null) {
                mPageDisposable.dispose();
            }
            mAdapter.clean();
            curPage = 1;
            isMore = true;
        }
        JsonObject request = new JsonObject();
        // Same body shape as the collection screen: {"page": curPage, "pageSize": 10}.
        request.addProperty("page", curPage);
        request.addProperty("pageSize", 10);
        Disposable dis = RetrofitServiceManager.getInstance().create(UserService.class)
                .getMyCollect_HistoryList(historyUrl, request)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::loadData, throwable -> {
                    // An error stops the spinner and frees the guard but keeps curPage, so the
                    // next trigger retries that page; toasts appear only for ApiException.
                    mSRefreshLayout.setRefreshing(false);
                    mIsLoading = false;
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException)throwable);
                    }
                });
        mPageDisposable = dis;
        // Also registered with the inherited mDisposable.
        mDisposable.add(dis);
    }

    /**
     * Example: curPage 2 with pageCount 2 sets isMore to false, so scrolling asks for nothing
     * more; a pageCount of 0 ends paging the same way.
     */
    private void loadData(MyCollect_HistoryResponse data) {
        mSRefreshLayout.setRefreshing(false);
        mIsLoading = false;
        if (curPage < data.pageCount) {
            curPage++;
        } else {
            isMore = false;
        }
        mAdapter.setList(data.data);
    }

    /**
     * Starts the screen with no extras.
     */
    public static void inVoke(Activity activity) {
        Intent intent = new Intent(activity, MyHistoryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }
}
