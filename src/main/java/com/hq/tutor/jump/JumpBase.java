/*
 * Pairs a jump type with its JSON content, the two inputs JumpHandler.jump takes.
 */
package com.hq.tutor.jump;

public class JumpBase {
    public int jumpType;//跳转类型：0H5，1页面
    public String jumpContent;
}
