/*
 * Flattens one MainPageContent into a single RecyclerView list: a block of fixed rows (banner,
 * daily recommendation header and albums, free album header and albums, article header) followed
 * by one row per article. setInitData decides which fixed rows exist and records each one's
 * position. getItemViewType maps positions back to view types, and onCreateViewHolder maps those
 * types to holders. onBindViewHolder fills each holder from the stored content, and addArticleList
 * appends further article pages after the fixed rows. Tapping a header row opens a list screen.
 */
package com.hq.tutor.activity.mainpage;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.R;
import com.hq.tutor.activity.albumlist.AlbumListActivity;
import com.hq.tutor.activity.articlelist.ArticleListActivity;
import com.hq.tutor.activity.mainpage.network.MainPageContent;
import com.hq.tutor.model.Article;

import java.util.ArrayList;
import java.util.List;

public class MainPageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Content from the last setInitData; binding reads the banner and album lists from it, so
     * setInitData must run before the list binds.
     */
    private MainPageContent mInitMainPageContent;

    /**
     * Passed to the view holders when binding.
     */
    private FragmentActivity mActivity;

    /**
     * Every article shown: the initial content's articles first, then each appended page in order.
     */
    private List<Article> mArticleList = new ArrayList<>();

    //number of items placed before the article list: banner, section headers and
    // section contents, and the article header.
    private int mItemCount = 0;

    //pos of the first item of each section.
    private int mPosBanner = -1;
    private int mPosDailyRecommendHeader = -1;
    private int mPosDailyRecommendContent = -1;
    private int mPosPublicClassHeader = -1;
    private int mPosPublicClassContent = -1;
    private int mPosVIPClassHeader = -1;
    private int mPosVIPClassContent = -1;
    private int mPosArticleHeader = -1;
    private int mPosArticleStart = -1;

    /**
     * Whether more article pages exist, as last reported to addArticleList; setInitData resets it
     * to true.
     */
    private boolean mHasMoreArticles = true;

    /**
     * View types returned by getItemViewType. The three content types all use
     * MainPageAlbumContentViewHolder, so onBindViewHolder tells them apart by position.
     */
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_DAILY_RECOMMEND_HEADER = 2;
    private static final int TYPE_DAILY_RECOMMEND_CONTENT = 3;
    private static final int TYPE_PUBLIC_CLASS_HEADER = 4;
    private static final int TYPE_PUBLIC_CLASS_CONTENT = 5;
    private static final int TYPE_VIP_CLASS_HEADER = 6;
    private static final int TYPE_VIP_CLASS_CONTENT = 7;
    private static final int TYPE_ARTICLE_HEADER = 8;
    private static final int TYPE_ARTICLE_CONTENT = 9;


    public MainPageRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Rebuilds the layout from scratch. Example: banner and daily recommendations present, no free
     * albums, three articles gives banner 0, daily header 1, daily albums 2, article header 3,
     * mItemCount 4, articles at rows 4 to 6 and getItemCount 7.
     */
    public void setInitData(MainPageContent mainPageContent) {
        mInitMainPageContent = mainPageContent;

        mItemCount = 0;
        mArticleList.clear();
        mHasMoreArticles = true;

        //sections missing from the new content must not keep positions from earlier data
        mPosBanner = -1;
        mPosDailyRecommendHeader = -1;
        mPosDailyRecommendContent = -1;
        mPosPublicClassHeader = -1;
        mPosPublicClassContent = -1;
        mPosArticleHeader = -1;
        mPosArticleStart = -1;

        // A null or empty list adds no row and leaves its positions at -1, which no real position
        // matches.
        if (mainPageContent.banner != null && mainPageContent.banner.size() > 0) {
            ++mItemCount;
            mPosBanner = 0;
        }

        if (mainPageContent.dailyRecommend != null && mainPageContent.dailyRecommend.size() > 0) {
            mPosDailyRecommendHeader = mItemCount;
            mPosDailyRecommendContent = mItemCount + 1;
            mItemCount += 2;
        }

        if (mainPageContent.freeAlbum != null && mainPageContent.freeAlbum.size() > 0) {
            mPosPublicClassHeader = mItemCount;
            mPosPublicClassContent = mItemCount + 1;
            mItemCount += 2;
        }

        // The article header appears only when the initial content has articles; those articles
        // also become the first entries of mArticleList.
        if (mainPageContent.article != null && mainPageContent.article.size() > 0) {
            for (Article article : mainPageContent.article) {
                mArticleList.add(article);
            }
            mPosArticleHeader = mItemCount;
            ++mItemCount;
            mPosArticleStart = mItemCount;
        }
        // Full reset, since the position and type of any row may have changed.
        notifyDataSetChanged();
    }

    /**
     * Appends after every existing row. Example: with mItemCount 4, 10 articles held and 10 added,
     * rows 14 to 23 are reported inserted, then row 4 + 20 = 24 is reported changed.
     */
    public void addArticleList(List<Article> articleList, boolean hasMore) {
        mHasMoreArticles = hasMore;
        int beforeSize = mArticleList.size();
        mArticleList.addAll(articleList);
        notifyItemRangeInserted(mItemCount + beforeSize, articleList.size());
        notifyItemChanged(mItemCount + mArticleList.size());
    }

    /**
     * TYPE_ARTICLE_CONTENT and any type not listed fall through to ArticleContentViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_BANNER) {
            return BannerViewHolder.createViewHolder(parent);
        } else if (viewType == TYPE_DAILY_RECOMMEND_HEADER) {
            return DailyRecommendHeaderViewHolder.createViewHolder(parent);
        } else if (viewType == TYPE_DAILY_RECOMMEND_CONTENT) {
            return MainPageAlbumContentViewHolder.createViewHolder(parent);
        } else if (viewType == TYPE_PUBLIC_CLASS_HEADER) {
            return PublicClassHeaderViewHolder.createViewHolder(parent);
        } else if (viewType == TYPE_PUBLIC_CLASS_CONTENT) {
            return MainPageAlbumContentViewHolder.createViewHolder(parent);
        } else if (viewType == TYPE_VIP_CLASS_HEADER) {
            return VIPClassHeaderViewHolder.createViewHolder(parent);
        } else if (viewType == TYPE_VIP_CLASS_CONTENT) {
            return MainPageAlbumContentViewHolder.createViewHolder(parent);
        } else if (viewType == TYPE_ARTICLE_HEADER) {
            return ArticleHeaderViewHolder.createViewHolder(parent);
        } else {
            return ArticleContentViewHolder.createViewHolder(parent);
        }
    }

    /**
     * Chooses what to bind by holder class; header holders get nothing here because their layouts
     * and click actions are set when created.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder)holder).bindImages(mActivity, mInitMainPageContent.banner);
        } else if (holder instanceof MainPageAlbumContentViewHolder) {
            // The daily recommendation position binds dailyRecommend; other album rows bind
            // vipAlbum or freeAlbum, depending on whether they sit at mPosVIPClassContent.
            if (position == mPosDailyRecommendContent) {
                ((MainPageAlbumContentViewHolder)holder).bindClassContent(mActivity, mInitMainPageContent.dailyRecommend);
            } else if (position == mPosVIPClassContent) {
                ((MainPageAlbumContentViewHolder)holder).bindClassContent(mActivity, mInitMainPageContent.vipAlbum);
            } else {
                ((MainPageAlbumContentViewHolder)holder).bindClassContent(mActivity, mInitMainPageContent.freeAlbum);
            }
        } else if (holder instanceof ArticleContentViewHolder) {
            // Converts a list position to an article index. Articles follow the mItemCount fixed
            // items, with or without an article header. Example: position 6 with articles
            // starting at 4 gives index 2.
            final int articlePos = position - mItemCount;
            ((ArticleContentViewHolder)holder).bindArticleContent(mActivity, mArticleList.get(articlePos));
        }
    }

    /**
     * Fixed rows plus articles; with no non-empty section and no articles this is 0.
     */
    @Override
    public int getItemCount() {
        return mItemCount + mArticleList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions are checked in order against the recorded ones. Since -1 never matches, absent
        // sections are skipped, and every position from mItemCount on is an article row.
        if (position == mPosBanner) {
            return TYPE_BANNER;
        } else if (position == mPosDailyRecommendHeader) {
            return TYPE_DAILY_RECOMMEND_HEADER;
        } else if (position == mPosDailyRecommendContent) {
            return TYPE_DAILY_RECOMMEND_CONTENT;
        } else if (position == mPosPublicClassHeader) {
            return TYPE_PUBLIC_CLASS_HEADER;
        } else if (position == mPosPublicClassContent) {
            return TYPE_PUBLIC_CLASS_CONTENT;
        } else if (position == mPosArticleHeader) {
            return TYPE_ARTICLE_HEADER;
        } else {
            return TYPE_ARTICLE_CONTENT;
        }
    }

    /**
     * Tapping the header opens AlbumListActivity with the extra "isDailyRecommend" set to the
     * String "1"; the context comes from the parent captured by the listener.
     */
    private static class DailyRecommendHeaderViewHolder extends RecyclerView.ViewHolder {

        public DailyRecommendHeaderViewHolder(View itemView) {
            super(itemView);
        }

        public static DailyRecommendHeaderViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mainpage_daily_recommend_header, parent, false);
            view.setOnClickListener(v -> {
                Intent intent = new Intent(parent.getContext(), AlbumListActivity.class);
                intent.putExtra("isDailyRecommend", "1");
                parent.getContext().startActivity(intent);
            });
            return new DailyRecommendHeaderViewHolder(view);
        }
    }

    /**
     * Works like the daily header but passes "isVip" as "0".
     */
    private static class PublicClassHeaderViewHolder extends RecyclerView.ViewHolder {

        public PublicClassHeaderViewHolder(View itemView) {
            super(itemView);
        }

        public static PublicClassHeaderViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mainpage_public_class_header, parent, false);
            view.setOnClickListener(v -> {
                Intent intent = new Intent(parent.getContext(), AlbumListActivity.class);
                intent.putExtra("isVip", "0");
                parent.getContext().startActivity(intent);
            });
            return new PublicClassHeaderViewHolder(view);
        }
    }

    /**
     * Passes "isVip" as "1"; these extras are Strings, not booleans.
     */
    private static class VIPClassHeaderViewHolder extends RecyclerView.ViewHolder {

        public VIPClassHeaderViewHolder(View itemView) {
            super(itemView);
        }

        public static VIPClassHeaderViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mainpage_vip_class_header, parent, false);
            view.setOnClickListener(v -> {
                Intent intent = new Intent(parent.getContext(), AlbumListActivity.class);
                intent.putExtra("isVip", "1");
                parent.getContext().startActivity(intent);
            });
            return new VIPClassHeaderViewHolder(view);
        }
    }

    /**
     * Opens ArticleListActivity with no extras.
     */
    private static class ArticleHeaderViewHolder extends RecyclerView.ViewHolder {

        public ArticleHeaderViewHolder(View itemView) {
            super(itemView);
        }

        public static ArticleHeaderViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mainpage_article_header, parent, false);
            view.setOnClickListener(v -> {
                Intent intent = new Intent(parent.getContext(), ArticleListActivity.class);
                parent.getContext().startActivity(intent);
            });
            return new ArticleHeaderViewHolder(view);
        }
    }

}
