package com.hq.tutor.network.user;

import com.hq.tutor.model.Baby;
import com.hq.tutor.model.Interest;

import java.util.List;

/**
 * Only babies.get(0) is used by CurrentUserInfo.update.
 */
public class UserResponse {
    /*
data:
	            "token": "xxx",				//用户token
	            "userId": "xxx",				//用户id
	            "phone": "xxx",				//手机号
	            "isVip": 1,					//是否是vip 0：否，1：是
	            "userName": "xxx",			//家长名称
	            "identity": "1",				//身份标识 1:家长, 2:教师, 3:管理员
	            "vipExpireTime": 1578281251000, //vip过期时间
	            "account":"xxx",				// 账号
                "vipNo": "xxx",  // 卡号
                "economizeMoney": 0.00,  // 节省了的钱款
	            "babies": [
                        {
                            "babyId": "xxx",			//宝贝Id
                            "babyAvatar": "",	    	//宝贝头像
                            "babySex": 0,				//性别，0：女，1：男
                            "babyName": "xxx",		//宝贝名称
                            "babyNation": "xxx",		//民族
                            "province": "",				//所在省份
                            "city": "",					//所在城市
                            "region": "",				//所在地区
                            "babySchool": "",			//学校
                            "babyGrade": "",			//年级
                            "babyClass": "",			//班级
                            "babyGrade": ""			//年级
                        }
                    ],
                    "interests": [
                        {
                        "id":"xxx",						//兴趣id
                         "interestName": "xxx"			//兴趣名称
                        }
                     ]
* */

    public String token;        // 用户token
    public String userId;       // 用户id
    public String phone;        // 手机号
    public int isVip;           // 是否是VIP，0：否，1：是
    public String userName;     // 家长名称
    public String identity;     // 角色
    /**
     * Must be long: the sample 1578281251000 is larger than int's maximum of 2,147,483,647.
     */
    public long vipExpireTime;  // VIP过期时间
    public String account;      // 账号

    public String vipNo;
    /**
     * A String field, so a numeric value such as 0.00 keeps the text the server sent.
     */
    public String economizeMoney;

    public List<Baby> babies;   // 宝贝列表，目前只有一个宝贝，数组默认为一个
    public List<Interest> interests;    // 兴趣

}
