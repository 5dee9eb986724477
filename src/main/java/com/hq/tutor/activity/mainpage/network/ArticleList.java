/*
 * One page of articles plus the total number of pages.
 */
package com.hq.tutor.activity.mainpage.network;

import com.hq.tutor.model.Article;

import java.util.List;

public class ArticleList {
    public List<Article> data;

    public int pageCount;
}
