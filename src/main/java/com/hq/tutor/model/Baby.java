package com.hq.tutor.model;

public class Baby {
    public String babyId;		// 宝贝ID
    /**
     * A missing babySex stays at the int default 0, which reads as girl.
     */
    public int babySex;			// 性别，0：女，1：男
    public String babyName;		// 宝贝名称
    public String babyClass;    // 班级
    public String babyNation;	// 民族
    public String babyAvatar;	// 宝贝头像
    public String city;			// 所在城市
    public String province;		// 所在省份
    public String region;		// 所在地区
    public String babyGrade;	// 所在年级
    public String babySchool;	// 所在学校
}
