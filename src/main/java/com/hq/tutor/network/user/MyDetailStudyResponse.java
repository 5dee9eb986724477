/*
 * One page of MyStudy entries plus paging counters from getMyDetailStudy.
 */
package com.hq.tutor.network.user;

import java.util.List;

public class MyDetailStudyResponse {
    public List<MyStudy> data;
    public int pageSize;
    public int pageCount;
    public int total;
    public int page;

}
