package com.hq.tutor.network.user;

/**
 * Field by field, CurrentUserInfo.update(UpdateBabyResponse) copies these into the current Baby; a
 * new field needs a matching line there.
 */
public class UpdateBabyResponse {
    public String babyId;       // 宝贝id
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

    /*

    "babyId": "1",				//宝贝id
    "babyAvatar": "", 	    	    //宝贝头像
    "babySex": 0,				//性别，0：女，1：男
    "babyName": "xxx",			//宝贝名称
    "babyNation": "汉族",			//民族
    "province": "",				//所在省份
    "city": "",					//所在城市
    "region": "",				//所在地区
    "babySchool": "",			//学校
    "babyGrade": "",			//年级
    "babyClass": ""				//班级

    * */
}
