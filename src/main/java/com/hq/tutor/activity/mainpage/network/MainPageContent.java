/*
 * Body of the main page content request, split into banners, free, VIP and daily recommended
 * albums, and articles.
 */
package com.hq.tutor.activity.mainpage.network;

import com.hq.tutor.model.Album;
import com.hq.tutor.model.Article;

import java.util.List;

public class MainPageContent {
    public List<Banner> banner;

    public List<Album> freeAlbum;

    public List<Album> vipAlbum;

    public List<Album> dailyRecommend;

    public List<Article> article;

    /**
     * A banner image with the jump type and jump content it carries.
     */
    public static class Banner {
        public String image;
        public int jumpType;
        public String jumpContent;
    }
}
