package com.hq.tutor.activity.my;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.MyDetailStudyResponse;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.util.UiUtils;

import io.reactivex.disposables.Disposable;

public class MyStudyActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private MyStudyRecyclerViewAdapter mRecyclerViewAdapter;

    private boolean mIsLoading = false;//是否正在加载
    private boolean mNoMoreStudy; //学习记录加载完
    private int mCurrentPage = 1; //当前加载的页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_study);

        TextView tv = findViewById(R.id.textview_bar_title);
        tv.setText("我的课程");

        mRecyclerView = findViewById(R.id.recyclerview_content);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerViewAdapter = new MyStudyRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = UiUtils.dip2px(MyStudyActivity.this, 9);
                outRect.top = UiUtils.dip2px(MyStudyActivity.this, 15);
                outRect.right = UiUtils.dip2px(MyStudyActivity.this, 9);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(!mIsLoading && !mNoMoreStudy) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    if(layoutManager != null) {
                        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (lastVisibleItemPosition == mRecyclerViewAdapter.getItemCount() - 1) {
                            Log.d("MyRecyclerView", "ScrollView: loading");
                            mIsLoading = true;
                            loadMore();
                        }
                    }
                }
            }
        });
        showLoading();
        mIsLoading = true;
        loadMore();
        initBackView();
    }

    private void loadMore() {
        Disposable disposable = RetrofitServiceManager.getInstance().create(UserService.class)
                .getMyDetailStudy(CurrentUserInfo.get().token, "" + mCurrentPage)
                .compose(ResponseTransformer.<MyDetailStudyResponse>handleResult())
                .compose(SchedulerProvider.getInstance().<MyDetailStudyResponse>applySchedulers())
                .subscribe(response -> {
                            updateStudy(response);
                }, throwable -> {
                            hideLoading();

                            mIsLoading = false;
                            if (throwable instanceof ApiException) {
                                ToastUtil.apiException((ApiException) throwable);
                            }
                });
        mDisposable.add(disposable);
    }

    private void updateStudy(MyDetailStudyResponse myDetailStudyResponse) {
        hideLoading();
        mCurrentPage++;

        if (mCurrentPage > myDetailStudyResponse.pageCount) {
            Log.d("MyRecyclerView", "noMoreArticle:" + mCurrentPage + ";pageCount:" + myDetailStudyResponse.pageCount);
            mNoMoreStudy = true;
        }

        mIsLoading = false;
        mRecyclerViewAdapter.addStudyRecord(myDetailStudyResponse.data);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }
}
