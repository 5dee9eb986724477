/*
 * Holds the live detail payload: status, video and stream URLs, share data and cover.
 */
package com.hq.tutor.activity.live.network;

import com.hq.tutor.model.Share;

public class LiveContent {
    public int liveStatus;
    public String videoUrl;//视频url
    public String playUrl;//直播流地址
    public Share share;//分享内容
    public String cover;
}
