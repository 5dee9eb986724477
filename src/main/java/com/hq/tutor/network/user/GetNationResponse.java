/*
 * Payload for getNation: a data list of id and name pairs.
 */
package com.hq.tutor.network.user;

import java.util.List;

public class GetNationResponse {
    public static class Nation{
        public String id;
        public String nationName;

    }
    public List<Nation> data;
}
