/*
 * Base for the app's activities: it tints the status bar with a color the subclass picks, and it
 * holds RxJava subscriptions that are disposed in onDestroy. It can also lay a loading overlay
 * over the content area. The overlay is inflated once, on the first showLoading call, and is then
 * only shown or hidden, so hideLoading does nothing before that call.
 */
package com.hq.tutor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.hq.tutor.R;
import com.hq.tutor.util.StatusBarUtil;
import com.hq.tutor.view.LoadingView;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Subclasses add their subscriptions here, and disposing it in onDestroy disposes every one
     * still held when the activity ends.
     */
    protected CompositeDisposable mDisposable = new CompositeDisposable();
    private FrameLayout mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(getStatusBarColor()), 0);
        // Asks for dark status bar icons, and this call replaces any other system UI visibility
        // flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * @return color resource id used for the status bar
     */
    protected abstract int getStatusBarColor();

    protected void initBackView() {
        ImageView backView = findViewById(R.id.imageview_back);
        // Layouts without this id just get no back handler.
        if (backView != null) backView.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
    }


    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = (FrameLayout) (View.inflate(this, R.layout.view_loadingview, null));
            ViewGroup content = findViewById(android.R.id.content);
            // If the content view is missing, the overlay is still created and set visible but is
            // never attached.
            if (content != null) {
                // MATCH_PARENT both ways, so the overlay covers the whole content area.
                content.addView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        mLoadingView.setVisibility(View.VISIBLE);
        LoadingView loadingView = mLoadingView.findViewById(R.id.loadingview);
        loadingView.startAnim();
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            LoadingView loadingView = mLoadingView.findViewById(R.id.loadingview);
            loadingView.stopAnim();
        }
    }
}
