/*
 * Payload for getMyStudy: one list of MyStudy entries under data.
 */
package com.hq.tutor.network.user;

import java.util.List;

public class GetMyStudyResponse {
    public List<MyStudy> data;
}
