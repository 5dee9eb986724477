package com.hq.tutor.network.user;

/**
 * Field names match the keys BabyInfoUpdate.makeJson writes.
 */
public class UpdateUserInfoRequest {
    public String userId;       // 用户ID
    public String identity;       // 身份标识

    public String babyAvatar;	// 宝贝头像
    public int babySex;			// 性别，0：女，1：男
    public String babyName;		// 宝贝名称
    public String babyNation;	// 民族
    public String province;		// 所在省份
    public String city;			// 所在城市
    public String region;		// 所在地区
    public String babySchool;	// 学校
    public String babyGrade;	// 年级
    public String babyClass;	// 班级
    public String interest;        // 兴趣（ID），多个以逗号隔开

}
