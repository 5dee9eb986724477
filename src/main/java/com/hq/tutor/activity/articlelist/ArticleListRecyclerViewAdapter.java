/*
 * RecyclerView adapter that lists articles followed by one footer row, with the footer drawn by
 * NoMoreContentViewHolder and given the no-more-data flag. Rows are only ever appended; the footer
 * always sits at index mArticleList.size(), which is how getItemViewType and onBindViewHolder tell
 * it apart from articles.
 */
package com.hq.tutor.activity.articlelist;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.activity.mainpage.ArticleContentViewHolder;
import com.hq.tutor.model.Article;
import com.hq.tutor.view.NoMoreContentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ArticleListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_NO_MORE_DATA = 1;
    private FragmentActivity mActivity;
    private List<Article> mArticleList = new ArrayList<>();
    private boolean mNoMoreData;

    public ArticleListRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Adds a page of articles and records whether paging has ended; articleList must not be null
     * because addAll is called on it.
     */
    public void appendArticleList(List<Article> articleList, boolean noMoreData) {
        mNoMoreData = noMoreData;
        int oldSize = mArticleList.size();
        mArticleList.addAll(articleList);
        // The first articles bring the footer with them, so it is inserted with them.
        if (oldSize == 0) {
            notifyItemRangeInserted(0, getItemCount());
            return;
        }
        // Example: 10 articles plus 10 new ones inserts positions 10 to 19, and the footer, now at
        // position 20, is rebound so it shows the new flag.
        notifyItemRangeInserted(oldSize, articleList.size());
        notifyItemChanged(mArticleList.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ARTICLE) {
            return ArticleContentViewHolder.createViewHolder(parent);
        }
        return NoMoreContentViewHolder.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == mArticleList.size()) {
            NoMoreContentViewHolder footerViewHolder = (NoMoreContentViewHolder) holder;
            footerViewHolder.setIsNoMoreData(mNoMoreData);
        } else {
            ArticleContentViewHolder articleViewHolder = (ArticleContentViewHolder) holder;
            articleViewHolder.bindArticleContent(mActivity, mArticleList.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mArticleList.size()) {
            // last type
            return TYPE_NO_MORE_DATA;
        }
        return TYPE_ARTICLE;
    }

    @Override
    public int getItemCount() {
        // No footer while the list is empty, so the footer first appears together with the first
        // articles.
        if (mArticleList.size() == 0) {
            return 0;
        }
        return mArticleList.size() + 1;
    }
}
