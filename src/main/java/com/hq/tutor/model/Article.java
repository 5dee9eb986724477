/*
 * Plain data for one article entry with public fields and no behavior; callers read jumpContent
 * according to jumpType.
 */
package com.hq.tutor.model;

public class Article {
    public int id;                  // 文档id
    public String title;            // 文档标题
    public String cover;            // 封面
    public String publishTime;      // 发表时间
    public String authorName;       // 发表人姓名
    public int jumpType;            // 跳转类型，1：文章，2：课程，3：链接，4：其他
    public String jumpContent;      // 跳转内容，jump_type为1时传文章id，为2时传商品code，为3时传链接，为4时传其他
}
