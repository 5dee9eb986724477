/*
 * Key strings shared by code that writes and reads preference values, so both sides use the same
 * spelling; their values are plain lowercase words, except Authorization.
 */
package com.hq.tutor.preference;

public class PrefKeys {
    public static final String URL_EXPERT = "url_expert";
    public static final String URL_GROWTHPLAN = "url_growthplan";
    public static final String SYSTEM_MESSAGE_UNREAD = "system_message_unread";
    public static final String EXPERT_MESSAGE_UNREAD = "expert_message_unread";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_INPUT_PASSWORD = "user_input_password";
    public static final String USER_PASSWORD = "user_password";
    public static final String Authorization = "Authorization";
    public static final String KEY_SEARCH = "search";
}
