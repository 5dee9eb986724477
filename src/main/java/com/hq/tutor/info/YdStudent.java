package com.hq.tutor.info;

/**
 * Student record. The ids are plain ints, and is_default is 0 or 1.
 */
public class YdStudent {
    public int is_default;//是否是默认用户，默认0否，1是
    public int student_id;//学生uid
    public int org_id;//机构id
    public int parent_id;//家长uid
    public int school_id;//学校id

}
