package com.hq.tutor.activity.albumdetail.network;

/**
 * One lesson of an album, filled from JSON, so field names must match the response keys shown
 * above. id is a String, while contentId is an int.
 */
public class ClassContent {

    /**
     * albumId : 25
     * contentId : 3
     * contentNum : 1
     * contentTitle : 第一讲
     * contentType : 2
     * duration : 831
     * isTrial : 0
     * isVip : 1
     * type : 1
     * contentName : 语文（下）学会感恩
     * mediaId : fhd-resource/59/129/2892001-1592214588612.m3u8
     * id : 2892001
     * isLastView : false
     * playTotal : 0
     * fabulousTotal : 0
     * isFabulous : false
     * isCollect : false
     */

    public int albumId;
    public int contentId;
    public int contentNum;
    public String contentTitle;
    public int contentType;
    public String contentCover;
    public String qrUrl;
    public int duration;
    public int isTrial;
    public int isVip;
    public int type;
    public String contentName;
    public String mediaId;
    public String id;
    public boolean isLastView;
    public String cover;
    public int playTotal;
    public int fabulousTotal;
    public boolean isFabulous;
    public boolean isCollect;
    public String name;


    public String jumpContent;
    public int jumpType;
}
