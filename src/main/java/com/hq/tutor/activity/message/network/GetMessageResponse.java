/*
 * Payload wrapper holding the list of first-level message category entries.
 */
package com.hq.tutor.activity.message.network;

import java.util.List;

public class GetMessageResponse {
    public List<Message> data;
}
