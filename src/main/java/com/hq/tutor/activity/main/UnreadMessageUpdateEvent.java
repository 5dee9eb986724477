package com.hq.tutor.activity.main;

/**
 * EventBus event posted when a stored unread message count changes. It carries nothing; receivers
 * read the counts again from MMKV ("system_message_unread", "expert_message_unread").
 */
public class UnreadMessageUpdateEvent {
}
