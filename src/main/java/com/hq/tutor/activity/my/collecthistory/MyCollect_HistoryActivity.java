/*
 * Paged grid of either viewing history or collected items; the intent extra "type" picks the title
 * and the endpoint. A swipe refresh clears the list and asks for page 1. Scrolling until the last
 * item is fully visible asks for the next page. Pages of 10 come back through loadData, which
 * appends them and moves curPage on. mIsLoading and isMore keep scrolling from firing overlapping
 * requests or asking past the last page.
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
 * 我的收藏足迹
 */
public class MyCollect_HistoryActivity extends BaseActivity {
    private SwipeRefreshLayout mSRefreshLayout;
    private RecyclerView mRv;
    private MyCollect_HistoryAdapter mClassAdapter;
    private static String collectUrl = "/hqproxy/album/content/user/collect/v1.0";
    private static String historyUrl = "/hqproxy/album/user/history/collect/v1.0";
    /**
     * 0 selects history; any other value selects the collection.
     */
    private int type = 0;

    private TextView mTitleTv;

    /**
     * Next page to request; starts at 1 and advances only after a successful reply that reports
     * more pages.
     */
    private int curPage = 1;

    private String url = "";

    /**
     * Set before each request and cleared on both success and error, so the scroll listener cannot
     * start a second load meanwhile.
     */
    private boolean mIsLoading = false;

    /**
     * The page request in flight. A refresh drops it, so its answer cannot land in the new list.
     */
    private Disposable mPageDisposable;

    /**
     * Cleared once a reply shows the last page was reached; only a refresh sets it back.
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
        // Gives each item 9dp left and right and 15dp above, with no bottom gap.
        mRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = UiUtils.dip2px(
                        MyCollect_HistoryActivity.this, 9);
                outRect.top = UiUtils.dip2px(
                        MyCollect_HistoryActivity.this, 15);
                outRect.right = UiUtils.dip2px(
                        MyCollect_HistoryActivity.this, 9);
            }
        });
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!mIsLoading && isMore) {
                    GridLayoutManager layoutManager = (GridLayoutManager) mRv.getLayoutManager();
                    // Loads more only when the last adapter item is fully on screen, e.g. 10 items
                    // loaded and position 9 completely visible.
                    if (null != layoutManager && layoutManager.findLastCompletelyVisibleItemPosition() == (mClassAdapter.getItemCount() - 1)) {
                        loadCollectList(false);
                    }
                }
            }
        });
        mClassAdapter = new MyCollect_HistoryAdapter(this, (position, data) -> {
            // Opens the album with the item's contentType and albumId as text; -1 is passed
            // through as the last argument.
            JumpHandler.jumpToAlbum(this, data.contentType, data.albumId + "", -1);
        });
        mRv.setAdapter(mClassAdapter);
    }

    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        mTitleTv.setText(type == 0 ? "我的足迹" : "我的收藏");
        url = type == 0 ? historyUrl : collectUrl;
        loadCollectList(true);
    }

    /**
     * A refresh cancels any page still in flight, empties the adapter and resets curPage and
     * isMore before the new request is built.
     */
    private void loadCollectList(boolean isRefresh) {
        mIsLoading = true;
        if (isRefresh) {
            if (mPageDisposable != null) {
                mPageDisposable.dispose();
            }
            mClassAdapter.clean();
            curPage = 1;
            isMore = true;
        }
        JsonObject request = new JsonObject();
        // Body is {"page": curPage, "pageSize": 10}.
        request.addProperty("page", curPage);
        request.addProperty("pageSize", 10);
        Disposable dis = RetrofitServiceManager.getInstance().create(UserService.class)
                .getMyCollect_HistoryList(url, request)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::loadData, throwable -> {
                    // On error the spinner stops and the loading flag clears so scrolling can
                    // retry; curPage is unchanged, so the same page is asked again. Only an
                    // ApiException shows a toast.
                    mSRefreshLayout.setRefreshing(false);
                    mIsLoading = false;
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException)throwable);
                    }
                });
        mPageDisposable = dis;
        // Also added to mDisposable, inherited from BaseActivity.
        mDisposable.add(dis);
    }

    /**
     * Example: with curPage 1 and pageCount 3, curPage becomes 2 and isMore stays true; with
     * curPage 3 and pageCount 3, isMore turns false. The items are then appended after those
     * already shown.
     */
    private void loadData(MyCollect_HistoryResponse data) {
        mSRefreshLayout.setRefreshing(false);
        mIsLoading = false;
        if (curPage < data.pageCount) {
            curPage++;
        } else {
            isMore = false;
        }
        mClassAdapter.setList(data.data);
    }

    /**
     * type is passed through as the "type" extra read in initData.
     */
    public static void inVoke(Activity activity, int type) {
        Intent intent = new Intent(activity, MyCollect_HistoryActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }
}
