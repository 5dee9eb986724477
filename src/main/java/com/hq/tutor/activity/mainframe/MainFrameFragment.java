/*
 * Hosts a two-page ViewPager2 under a header with two tabs: page 0 is a MainPageFragment and page
 * 1 an H5PageFragment2 loaded with the live URL. Swiping is off, so pages change only through
 * selectItem, which runs on header taps and once at view creation with the "firstFragment"
 * argument. ViewPager2 reports each page change to onSelectItem, which restyles the tabs and
 * records mCurrentSelection, the value selectItem checks before moving. The fragment stays
 * registered on the default EventBus from onCreate to onDestroy, and WebViewEvent messages show or
 * hide the whole header.
 */
package com.hq.tutor.activity.mainframe;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.hq.tutor.R;
import com.hq.tutor.activity.main.H5PageFragment2;
import com.hq.tutor.activity.mainpage.MainPageFragment;
import com.hq.tutor.activity.webview.webview2.WebViewEvent;
import com.hq.tutor.common.AppStatic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFrameFragment extends Fragment {
    private ViewPager2 mViewPagerMain;
    private LinearLayout mTopLayout;

    /**
     * -1 matches no page, so the first onSelectItem call always restyles the header.
     */
    private int mCurrentSelection = -1;
    /**
     * Stays 0 when there are no arguments, and Bundle.getInt also gives 0 when the key is absent.
     */
    private int mFirstFragment = 0;

    private View mRecommendBottom;
    private View mLiveBottom;
    private TextView mTextViewRecommend;
    /**
     * Set in createFragment so the page callback can call onResume on the live page each time it
     * is selected; each new live page replaces the reference.
     */
    private H5PageFragment2 mLivePage;

    @Subscribe
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MainActivityLog", "MainFrameFragment:onCreateView");
        View view = inflater.inflate(R.layout.fragment_mainframe, container, false);
        mViewPagerMain = view.findViewById(R.id.viewpager_main);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFirstFragment = bundle.getInt("firstFragment");
            Log.d("MainActivityLog", "MainFrameFragment:onCreateView:firstFragment:" + mFirstFragment);
        }
        // The adapter and page callback are set up before selectItem runs below, and the header
        // views are looked up before that call because onSelectItem styles them.
        initViewPager();
        mTopLayout = view.findViewById(R.id.mainFrame_layout);
        view.findViewById(R.id.view_header_recommend).setOnClickListener(v -> selectItem(0));
        mTextViewRecommend = view.findViewById(R.id.view_header_recommend_textview);
        mRecommendBottom = view.findViewById(R.id.view_header_recommend_bottom);
        // ViewPager2 clamps setCurrentItem to the last index, so with two pages the index 2 lands
        // on page 1, the live page.
        view.findViewById(R.id.view_header_live).setOnClickListener(v -> selectItem(2));
        mLiveBottom = view.findViewById(R.id.view_header_live_bottom);
        selectItem(mFirstFragment);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class ViewPagerMainFragmentStateAdapter extends FragmentStateAdapter {
        public ViewPagerMainFragmentStateAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                Log.d("MainActivityLog", "createSubFragment:0");
                return new MainPageFragment();
            } else {
                mLivePage = new H5PageFragment2();
                Bundle bundle = new Bundle();
                bundle.putString("url", AppStatic.getLiveUrl());
                mLivePage.setArguments(bundle);
                return mLivePage;
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    private void initViewPager() {
        ViewPagerMainFragmentStateAdapter adapter = new ViewPagerMainFragmentStateAdapter(this);
        mViewPagerMain.setAdapter(adapter);
        mViewPagerMain.setUserInputEnabled(false);
        mViewPagerMain.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1 && mLivePage != null) {
                    mLivePage.onResume();
                }
                onSelectItem(position);
            }
        });
    }

    public void selectItem(int pos) {
        // Compares with the page last handled by onSelectItem; with animation off the pager jumps
        // straight to the page.
        if (mCurrentSelection == pos) {
            return;
        }
        mViewPagerMain.setCurrentItem(pos, false);
    }

    private void onSelectItem(int pos) {
        if (mCurrentSelection == pos) {
            return;
        }

        // Page 0 darkens the recommend label and puts the underline under it; every other position
        // greys the label and shows the live underline. INVISIBLE keeps the hidden underline's
        // space.
        if (pos == 0) {
            mTextViewRecommend.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            mRecommendBottom.setVisibility(View.VISIBLE);
            mLiveBottom.setVisibility(View.INVISIBLE);
        } else {
            mTextViewRecommend.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
            mRecommendBottom.setVisibility(View.INVISIBLE);
            mLiveBottom.setVisibility(View.VISIBLE);
        }

        mCurrentSelection = pos;
    }

    /**
     * Runs on the main thread because it changes view visibility; type 1 shows the header and any
     * other type hides it with GONE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebViewEvent msg) {
        if (msg.type == 1) {
            mTopLayout.setVisibility(View.VISIBLE);
        } else {
            mTopLayout.setVisibility(View.GONE);
        }
    }
}
