package com.aliyun.player.bean;

/**
 * Stand-in for the Aliyun player SDK's InfoCode: the kind of an info event. This stand-in only
 * reports the play position.
 */
public enum InfoCode {
    CurrentPosition
}
