package com.aliyun.player;

import com.aliyun.player.source.UrlSource;

/**
 * Stand-in for the Aliyun player SDK's AliPlayer: an IPlayer that plays a URL source.
 */
public interface AliPlayer extends IPlayer {
    void setDataSource(UrlSource source);
}
