/*
 * One tree node with text and children; Children nests recursively to any depth.
 */
package com.hq.tutor.network.user;

import java.util.List;

public class GradeClassResponse {

    public String text;
    public List<Children> children;

    public class Children {
        public String text;
        public List<Children> children;
    }

}
