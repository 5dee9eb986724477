/*
 * Shows a paged list of albums that loads more as the user scrolls, in one of three modes chosen
 * from intent extras: albums for an interest, the daily recommendation list, or albums filtered by
 * a VIP flag. onCreate picks the mode and title, wires the RecyclerView and issues the first
 * request. loadAlbum posts the current page number, and updateAlbum advances the page, detects the
 * last page and appends rows to the adapter. mIsLoading and mNoMoreAlbumList together keep the
 * scroll listener from starting overlapping or pointless requests.
 */
package com.hq.tutor.activity.albumlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.albumlist.network.AlbumList;
import com.hq.tutor.activity.albumlist.network.AlbumListService;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.util.ToastUtil;

import org.jetbrains.annotations.NotNull;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AlbumListActivity extends BaseActivity {
    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }

    /**
     * Interest mode holds only when both mInterestId and mInterestName are non-empty; loadAlbum
     * repeats that same test so the request matches the title.
     */
    private String mInterestId;
    /**
     * One-based number of the next page to request. It rises only after a successful response, so
     * a failed page is requested again.
     */
    private int mAlbumCurrentPage = 1;
    /**
     * True from the moment a request is issued until its success or error callback runs.
     */
    private boolean mIsLoading = false;
    private boolean mNoMoreAlbumList;
    private AlbumListRecyclerViewAdapter mRecyclerViewAdapter;
    private RecyclerView mRecyclerView;
    private String mInterestName;

    //是否是每日推荐
    private boolean mIsDailyRecommend;
    //是否是会员专属
    private int mIsVip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumlist);

        // Mode priority: interest when both extras are non-empty, otherwise daily recommendation
        // when isDailyRecommend holds any non-empty string, otherwise the VIP filter.
        mInterestId = getIntent().getStringExtra("interestId");
        mInterestName = getIntent().getStringExtra("interestName");
        if (!TextUtils.isEmpty(mInterestId) && !TextUtils.isEmpty(mInterestName)) {
            TextView titleView = findViewById(R.id.textview_bar_title);
            titleView.setText(mInterestName);
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("isDailyRecommend"))) {
            mIsDailyRecommend = true;
            TextView titleView = findViewById(R.id.textview_bar_title);
            titleView.setText("每日推荐");
        } else {
            mIsDailyRecommend = false;
            // A missing, empty or "0" isVip extra gives 0; any other value, such as "1", gives 1.
            String isVip = getIntent().getStringExtra("isVip");
            if (TextUtils.isEmpty(isVip) || isVip.equals("0")) {
                mIsVip = 0;
                TextView titleView = findViewById(R.id.textview_bar_title);
                titleView.setText("公益课程");
            } else {
                mIsVip = 1;
                TextView titleView = findViewById(R.id.textview_bar_title);
                titleView.setText("会员专属");
            }
        }

        mRecyclerView = findViewById(R.id.recyclerview_content);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerViewAdapter = new AlbumListRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        // Loads the next page when the last adapter row becomes completely visible; once albums
        // exist, that row is the footer.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skipping while a request is in flight prevents duplicate requests for the same
                // page as scroll events keep arriving.
                if (!mIsLoading && !mNoMoreAlbumList) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        if (layoutManager.findLastCompletelyVisibleItemPosition() == mRecyclerViewAdapter.getItemCount() - 1) {
                            HQLog.log("AlbumListActivity:Scroll to load more album");
                            // Set before loadAlbum so further scroll callbacks during this request
                            // are ignored.
                            mIsLoading = true;
                            loadAlbum();
                        }
                    }

                }
            }
        });
        initBackView();
        // Marks the first request as in flight so the scroll listener cannot start a parallel one.
        mIsLoading = true;
        HQLog.log("AlbumListActivity:oncreate load album");
        loadAlbum();
    }

    /**
     * Requests page mAlbumCurrentPage either from the daily-recommend endpoint or from the
     * album-list endpoint. The album-list request sends interestId in interest mode and the isVip
     * flag otherwise. Both paths pass a successful result to updateAlbum.
     */
    private void loadAlbum() {
        showLoading();
        if (!mIsDailyRecommend) {
            JsonObject jsonBody = new JsonObject();
            jsonBody.addProperty("page", mAlbumCurrentPage);
            if (!TextUtils.isEmpty(mInterestId) && !TextUtils.isEmpty(mInterestName)) {
                jsonBody.addProperty("interestId", mInterestId);
            } else {
                jsonBody.addProperty("isVip", mIsVip);

            }
            Disposable d = RetrofitServiceManager
                    .getInstance()
                    .create(AlbumListService.class)
                    .getAlbumList(CurrentUserInfo.get().token, jsonBody)
                    .compose(ResponseTransformer.<AlbumList>handleResult())
                    .compose(SchedulerProvider.getInstance().<AlbumList>applySchedulers())
                    .subscribe(new Consumer<AlbumList>() {
                        @Override
                        public void accept(@NotNull AlbumList albumList) {
                            updateAlbum(albumList);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NotNull Throwable throwable) {
                            // On failure the loading indicator hides and mIsLoading is cleared
                            // while the page number stays the same, so the next scroll to the
                            // bottom retries that page. Only ApiException errors show a toast.
                            hideLoading();
                            mIsLoading = false;
                            if (throwable instanceof ApiException) {
                                ToastUtil.apiException((ApiException) throwable);
                            }

                        }
                    });
            // The subscription is added to mDisposable from BaseActivity.
            mDisposable.add(d);
        } else {
            JsonObject jsonBody = new JsonObject();
            jsonBody.addProperty("page", mAlbumCurrentPage);
            Disposable d = RetrofitServiceManager
                    .getInstance()
                    .create(AlbumListService.class)
                    .getDailyRecommend(CurrentUserInfo.get().token, jsonBody)
                    .compose(ResponseTransformer.<AlbumList>handleResult())
                    .compose(SchedulerProvider.getInstance().<AlbumList>applySchedulers())
                    .subscribe(new Consumer<AlbumList>() {
                        @Override
                        public void accept(@NotNull AlbumList albumList) {
                            updateAlbum(albumList);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NotNull Throwable throwable) {
                            hideLoading();
                            mIsLoading = false;
                            if (throwable instanceof ApiException) {
                                ToastUtil.apiException((ApiException) throwable);
                            }

                        }
                    });
            mDisposable.add(d);
        }
    }

    /**
     * Advances the page and decides whether the last page has arrived, then appends the rows with
     * that flag so the footer can show the end state.
     */
    private void updateAlbum(AlbumList albumList) {
        HQLog.log("AlbumListActivity:updateAlbum:size:" + albumList.data.size());
        hideLoading();
        mAlbumCurrentPage++;
        // For example, with pageCount 3, loading page 3 moves mAlbumCurrentPage to 4, which
        // exceeds 3, so no further pages are requested. A pageCount of 0 stops after the first
        // page.
        if (mAlbumCurrentPage > albumList.pageCount) {
            HQLog.log("AlbumListActivity:updateAlbum:noMoreAlbum:" + mAlbumCurrentPage + ";pageCount:" + albumList.pageCount);
            mNoMoreAlbumList = true;
        }
        // Cleared only after the page counter moves, so a scroll that triggers the next load
        // requests the new page.
        mIsLoading = false;
        mRecyclerViewAdapter.appendAlbumList(albumList.data, mNoMoreAlbumList);
    }
}
