/*
 * Binds one Article to a list row: it loads the cover, sets the title, and builds a description
 * line from the author name and publish time. The click listener is attached once in the
 * constructor but reads mArticle when tapped, so it follows whatever article was bound last.
 */
package com.hq.tutor.activity.mainpage;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hq.tutor.R;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.model.Article;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ArticleContentViewHolder extends RecyclerView.ViewHolder {
    public static ArticleContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mainpage_article_content, parent, false);
        return new ArticleContentViewHolder(view);
    }

    private View mRootView;
    private FragmentActivity mActivity;
    private Article mArticle;

    public ArticleContentViewHolder(@NonNull View itemView) {
        super(itemView);
        mRootView = itemView;
        // No jump happens when the bound article has no jumpContent.
        mRootView.setOnClickListener(v -> {
            if (mArticle.jumpContent != null) {
                JumpHandler.jump(mActivity, mArticle.jumpType, mArticle.jumpContent);
            }
        });
    }

    public void bindArticleContent(FragmentActivity activity, Article article) {
        mActivity = activity;
        mArticle = article;
        ImageView articleImage = mRootView.findViewById(R.id.imageview_article_image);
        // The cover gets 4-pixel rounded corners, with the placeholder shown until it loads.
        Glide.with(activity).load(article.cover)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(4)))
                .placeholder(R.drawable.icon_mainpage_article_content_default).into(articleImage);
        Log.d("ArticleContent", "title:" + article.title);
        // An empty title clears the text a reused row showed.
        if (!TextUtils.isEmpty(article.title)) {
            TextView titleTextView = mRootView.findViewById(R.id.textview_article_title);
            titleTextView.setText(article.title);
        } else {
            ((TextView) mRootView.findViewById(R.id.textview_article_title)).setText("");
        }
        TextView descTextView = mRootView.findViewById(R.id.textview_article_desc);
        StringBuilder articleDesc = new StringBuilder();
        // Two spaces separate the author from the date; with no author the line starts with the
        // date.
        if (!TextUtils.isEmpty(article.authorName)) {
            articleDesc.append(article.authorName);
            articleDesc.append("  ");
        }

        // publishTime is read as epoch milliseconds; a null or non-numeric value throws inside the
        // try and leaves 0, which drops the date part.
        long time = 0;
        try {
            time = Long.parseLong(article.publishTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: author "A" with a time from earlier today gives "A  今天"; a time from another
        // day is formatted as year, month and day in the default locale, and no author with no
        // time leaves the line empty.
        if (time != 0) {
            Date date = new Date(time);
            if (isSameDay(date, new Date())) {
                articleDesc.append("今天");
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                articleDesc.append(simpleDateFormat.format(date));
            }
        }
        Log.d("ArticleContent", "articleDesc:" + articleDesc.toString());
        descTextView.setText(articleDesc.toString());
    }

    /**
     * True when both dates fall on the same year, month and day in the default time zone; null for
     * either gives false, and swapping the arguments doesn't change the result.
     */
    private boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date2);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date1);
        boolean result = (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) &&
                (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) &&
                (calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH));
        return result;
    }
}
