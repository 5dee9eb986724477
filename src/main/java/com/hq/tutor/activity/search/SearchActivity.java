/*
 * Runs a keyword search for albums and shows the results in a vertical list that loads further
 * pages as the user scrolls. The keyword comes from the intent extra set by inVoke. loadAlbum
 * posts the keyword with the current page number, and updateAlbum advances the page counter and
 * appends the results. mIsLoading prevents overlapping requests, and mNoMoreAlbumList stops paging
 * once the server's page count is passed.
 */
package com.hq.tutor.activity.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.albumlist.AlbumListRecyclerViewAdapter;
import com.hq.tutor.activity.albumlist.network.AlbumList;
import com.hq.tutor.activity.albumlist.network.AlbumListService;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.util.ToastUtil;

import io.reactivex.disposables.Disposable;

public class SearchActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private AlbumListRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * 1-based page to request next; only a successful response advances it, so a failed load
     * retries the same page.
     */
    private int mAlbumCurrentPage = 1;
    private boolean mNoMoreAlbumList;
    private boolean mIsLoading = false;

    private String keyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumlist);

        // Read once here; every page request from this screen reuses the same keyword.
        keyWord = getIntent().getStringExtra("keyWord");
        TextView titleTv = findViewById(R.id.textview_bar_title);
        titleTv.setText("搜索");

        mRecyclerView = findViewById(R.id.recyclerview_content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerViewAdapter = new AlbumListRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page when the last item becomes fully visible. The flag is set
                // before loadAlbum runs, so scroll events in the meantime do not start a second
                // request.
                if (!mIsLoading && !mNoMoreAlbumList) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // With an empty adapter both sides are -1 (no visible position), so any
                        // scroll event also starts a load.
                        if (layoutManager.findLastCompletelyVisibleItemPosition() == mRecyclerViewAdapter.getItemCount()-1) {
                            mIsLoading = true;
                            loadAlbum();
                        }
                    }
                }
            }
        });

        initBackView();

        // The first page is fetched right away; marking it as loading keeps the scroll listener
        // from issuing a parallel request during the first layout.
        mIsLoading = true;
        loadAlbum();
    }

    @SuppressLint("CheckResult")
    private void loadAlbum() {
        showLoading();
        JsonObject body = new JsonObject();
        body.addProperty("name", keyWord);
        body.addProperty("page", mAlbumCurrentPage);
        body.addProperty("pageSize", "20");
        Disposable d = RetrofitServiceManager.getInstance()
                .create(AlbumListService.class)
                .onSearch(body)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::updateAlbum, throwable -> {
                    hideLoading();
                    mIsLoading = false;
                    // Only ApiException shows a toast; other errors just clear the loading state
                    // so the next scroll can retry.
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
        mDisposable.add(d);
    }

    private void updateAlbum(AlbumList albumList) {
        HQLog.log("AlbumListActivity:updateAlbum:size:" + albumList.data.size());
        hideLoading();
        // Example: with pageCount 3, loading page 3 moves the counter to 4, which exceeds 3, so
        // paging stops; a pageCount of 0 stops it after the first response.
        mAlbumCurrentPage++;
        if (mAlbumCurrentPage > albumList.pageCount) {
            HQLog.log("AlbumListActivity:updateAlbum:noMoreAlbum:" + mAlbumCurrentPage + ";pageCount:" + albumList.pageCount);
            mNoMoreAlbumList = true;
        }
        mIsLoading = false;
        // The end-of-list flag is passed along with the rows on every append.
        mRecyclerViewAdapter.appendAlbumList(albumList.data, mNoMoreAlbumList);
    }


    /**
     * Callers start a search here so the extra name matches what onCreate reads.
     */
    public static void inVoke(Activity act, String keyWord) {
        Intent intent = new Intent(act, SearchActivity.class);
        intent.putExtra("keyWord", keyWord);
        act.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }
}
