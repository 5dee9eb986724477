package com.hq.tutor.model;

public class Share {
    public String title;        // 分享标题
    public String desc;         // 分享描述
    public String cover;        // 封面图片
    /**
     * Kept apart from ShareData, which is the shape handed to the share step.
     */
    public String url;          // 连接分享的连接地址
}
