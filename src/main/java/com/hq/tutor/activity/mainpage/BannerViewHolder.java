/*
 * Shows the top block of the main page: an image banner, a row of topic shortcuts and a search box
 * with a history popup. Search history is a string set read from the "search" preference key when
 * the holder is built, extended by each non-empty search and written back. Tapping the box or
 * typing text shows the popup of saved terms; the search button, the keyboard action and a tapped
 * term all open SearchActivity with the query. bindImages must run before the popup is first
 * shown, since the popup and SearchActivity use the activity it stores.
 */
package com.hq.tutor.activity.mainpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hq.tutor.R;
import com.hq.tutor.activity.albumlist.AlbumListActivity;
import com.hq.tutor.activity.mainpage.network.MainPageContent;
import com.hq.tutor.activity.search.SearchActivity;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.util.UiUtils;
import com.hq.tutor.view.LabelView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    /**
     * The banner height is the available width divided by this width-to-height ratio.
     */
    private static final double sBannerHeightWidthRatio = 2.493;  // 图片宽高比例 宽/高
    private final Banner mBanner;
    private List<MainPageContent.Banner> mBannerContentList;
    private PopupWindow mSearchWindow;
    /**
     * Lists the saved search terms; created together with the popup in showSearchWindow.
     */
    LabelView labelView;
    /**
     * Saved search terms; being a Set, repeating a query adds no duplicate.
     */
    Set<String> searchSet;
    private LinearLayout mSearchLayout;
    private EditText mEdt;
    FragmentActivity activity;

    public static BannerViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mainpage_banner, parent, false);
        return new BannerViewHolder(parent.getContext(), view);
    }

    public BannerViewHolder(Context context, @NonNull View itemView) {
        super(itemView);
        searchSet = PrefMMKV.get().getStringSet("search", new HashSet<>());
        mBanner = itemView.findViewById(R.id.banner);
        mSearchLayout = itemView.findViewById(R.id.layout_mainpage_search);
        mEdt = itemView.findViewById(R.id.edt_mainpage_search);
        // The eight shortcuts pass 1, 2, 3, 4, 6, 7, 8 and 9 in order, so shortcut 5 maps to
        // interest 6 and 5 is never passed.
        itemView.findViewById(R.id.mainpage_nav_1).setOnClickListener(v ->
            clickNav(context,1));
        itemView.findViewById(R.id.mainpage_nav_2).setOnClickListener(v ->
                clickNav(context,2));
        itemView.findViewById(R.id.mainpage_nav_3).setOnClickListener(v ->
                clickNav(context,3));
        itemView.findViewById(R.id.mainpage_nav_4).setOnClickListener(v ->
                clickNav(context,4));
        itemView.findViewById(R.id.mainpage_nav_5).setOnClickListener(v ->
                clickNav(context,6));
        itemView.findViewById(R.id.mainpage_nav_6).setOnClickListener(v ->
                clickNav(context,7));
        itemView.findViewById(R.id.mainpage_nav_7).setOnClickListener(v ->
                clickNav(context,8));
        itemView.findViewById(R.id.mainpage_nav_8).setOnClickListener(v ->
                clickNav(context,9));
        // Returning false lets the EditText handle the touch too, so it still takes focus and
        // places the cursor.
        mEdt.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                showSearchWindow();
            }
            return false;
        });
        mEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text opens the popup, so clearing the box after a search doesn't
                // reopen it.
                if(!TextUtils.isEmpty(s)) {
                    showSearchWindow();
                }
            }
        });
        mEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //获取到填完了，焦点就应该往下移动了
                View view = v.focusSearch(View.FOCUS_DOWN);
                // Focus moves down if a focusable view lies below; the search runs either way.
                if (view != null) {
                    //向下移动焦点
                    view.requestFocus(View.FOCUS_DOWN);
                }
                onDoSearch();
                // Returning true consumes the editor action, so the keyboard's default handling
                // for it doesn't run.
                return true;
            }
        });

        itemView.findViewById(R.id.iv_mainpage_search).setOnClickListener(v ->
                onDoSearch());
    }

    private void onDoSearch() {
        String s = mEdt.getText().toString();
        // Empty input is ignored; otherwise the popup closes, the term joins the history and is
        // written back under "search", and the box is cleared before the search starts.
        if(!TextUtils.isEmpty(s)) {
            mSearchWindow.dismiss();
            searchSet.add(s);
            PrefMMKV.get().putStringSet("search", searchSet);
            mEdt.setText("");
            onSearch(s);
        }
    }

    private void clickNav(Context context, int pos) {
        // A position with no branch below leaves the id and name empty, and the activity still
        // starts with those empty extras.
        String id="";
        String name="";
        if(pos == 1) {
            id="1";
            name = "学霸养成";
        } else if(pos == 2){
            id="2";
            name = "自我管理";
        } else if(pos == 3){
            id="3";
            name = "家庭关系";
        } else if(pos == 4){
            id="4";
            name = "青春过渡";
        } else if(pos == 6){
            id="6";
            name = "社会能力";
        } else if(pos == 7){
            id="7";
            name = "生涯规划";
        } else if(pos == 8){
            id="8";
            name = "危机干预";
        } else if(pos == 9){
            id="9";
            name = "学前引导";
        }
        Intent intent = new Intent(context, AlbumListActivity.class);
        intent.putExtra("interestId", id);
        intent.putExtra("interestName", name);
        context.startActivity(intent);
    }

    public void bindImages(FragmentActivity activity, List<MainPageContent.Banner> images) {
        this.activity = activity;
        // Example: a 1080-pixel screen at 3 pixels per dp loses 108 pixels to the 36 dp inset,
        // leaving 972, and 972 / 2.493 gives a banner height of 389. A width of 0 or less leaves
        // the layout height as it is.
        int width = UiUtils.getScreenWidth();
        if(width > 0) {
            int imageWidth = width - UiUtils.dip2px(activity, 36);
            if(imageWidth > 0) {
                mBanner.getLayoutParams().height = (int)(imageWidth / sBannerHeightWidthRatio);
            }
        }
        mBannerContentList = images;
        List<String> imageUrlList = new ArrayList<>();
        for(MainPageContent.Banner banner : mBannerContentList) {
            imageUrlList.add(banner.image);
        }
        // Each page loads its URL with 30-pixel rounded corners; the lifecycle observer ties the
        // banner to the activity.
        mBanner.setAdapter(new BannerImageAdapter<String>(imageUrlList) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                Glide.with(activity).load(data).apply(RequestOptions.bitmapTransform(new RoundedCorners(30))).into(holder.imageView);
            }
        }).addBannerLifecycleObserver(activity)
                .setIndicator(new CircleIndicator(activity));
        mBanner.setBannerRound(45);
        mBanner.setIndicatorWidth(18, 18);
        // Unselected dots are white at half opacity (alpha 0x80); the selected dot is opaque
        // white.
        mBanner.setIndicatorNormalColor(Color.parseColor("#80FFFFFF"))
                .setIndicatorSelectedColor(Color.parseColor("#FFFFFF"));
        mBanner.setOnBannerListener((data, position) -> {
            // The position is checked against the list bound last, so an out-of-range click does
            // nothing.
            if (position < 0 || position >= mBannerContentList.size()) {
                return;
            }
            MainPageContent.Banner banner = mBannerContentList.get(position);
            JumpHandler.jump(activity, banner.jumpType, banner.jumpContent);
        });
    }

    private void showSearchWindow() {
        // Built once, as wide as the search bar measures at that moment; not focusable so
        // keystrokes keep going to the EditText, while touches outside it dismiss it.
        if(mSearchWindow == null) {
            View v = LayoutInflater.from(activity).inflate(R.layout.pop_mainpage_search, null);
            labelView = v.findViewById(R.id.labelView_mainpage_search);
            mSearchWindow = new PopupWindow(v, mSearchLayout.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            mSearchWindow.setOutsideTouchable(true);
            mSearchWindow.setFocusable(false);
            // A tapped saved term searches at once and is not added to history again.
            labelView.setOnLabelTextViewClickListener((tv, p) -> {
                onSearch(tv.getText().toString());
                mSearchWindow.dismiss();
            });
        }
        // Labels are refreshed from the history on every call; the popup opens under the search
        // bar only when it isn't already open and at least one term is saved.
        labelView.setData(searchSet);
        if(!mSearchWindow.isShowing() && searchSet.size() > 0) {
            mSearchWindow.showAsDropDown(mSearchLayout);
        }
    }

    private void onSearch(String s) {
        SearchActivity.inVoke(activity, s);
    }
}
