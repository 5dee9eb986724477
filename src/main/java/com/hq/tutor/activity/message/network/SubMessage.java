/*
 * One message inside a second-level listing. It holds both category levels, the title, content,
 * cover, read flag and jump target used for display and navigation.
 */
package com.hq.tutor.activity.message.network;

public class SubMessage {
    public String effectiveTime;
    public int firstCategory;
    public String firstCategoryIcon;
    public String firstCategoryName;
    public String jumpContent;
    public int jumpType;
    public String messageContent;
    public String messageCover;
    public String messageId;
    public String messageTitle;
    public boolean read;
    public int secondCategory;
    public String secondCategoryIcon;
    public String secondCategoryName;
}
