/*
 * Reply for one page of the list: page counters plus that page's ClassContent items; pageCount
 * decides when paging ends.
 */
package com.hq.tutor.activity.my.collecthistory;

import com.hq.tutor.activity.albumdetail.network.ClassContent;

import java.util.List;

public class MyCollect_HistoryResponse {

    public int total;
    public int page;
    public int pageSize;
    public int pageCount;
    public List<ClassContent> data;
}
