/*
 * Plain data holder for one album's details, its share data and its list of ClassContent items.
 */
package com.hq.tutor.activity.albumdetail.network;

import com.hq.tutor.model.Share;

import java.util.List;

public class AlbumContent {
    public int albumId;
    public int type;
    public Share share;
    public int contentNum;
    public int isVip;
    public List<ClassContent> contents;
    public String introductionUrl;
}
