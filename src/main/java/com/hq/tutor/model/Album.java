/*
 * Plain album data; type and isVip are raw ints as received, and interests lists the album's
 * interest tags.
 */
package com.hq.tutor.model;

import java.util.List;

public class Album {
    public String id;
    public String name;
    public int type;
    public String cover;        // 封面
    public int contentNum;      // 内容数量
    public List<Interest> interests;
    public int isVip;           // 是否需要VIP才能播放
}
