/*
 * Reads only the page key, so JumpHandler can pick which class to parse next.
 */
package com.hq.tutor.jump;

public class JumpPage {
    public String page;//页面标识  albumDetail专辑页面，homeVisit到家帮页面，trainingCamp开营测试
}
