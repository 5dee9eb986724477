package com.aliyun.player.source;

/**
 * Stand-in for the Aliyun player SDK's UrlSource: the address of the media to play.
 */
public class UrlSource {
    private String mUri;

    public void setUri(String uri) {
        mUri = uri;
    }

    public String getUri() {
        return mUri;
    }
}
