/*
 * One page of SubMessage items, plus the paging counters the server returns.
 */
package com.hq.tutor.activity.message.network;

import java.util.List;

public class SubMessageResponse {
    public List<SubMessage> data;
    public int page;
    public int pageCount;
    public int pageSize;
    public int total;
}
