/*
 * Keeps the signed-in user's details in one process-wide instance returned by get().
 * update(UserResponse) overwrites every user field from a server reply and keeps that reply, while
 * update(UpdateBabyResponse) only patches the baby already held. A baby patch therefore has no
 * effect until a user reply with at least one baby has been applied.
 */
package com.hq.tutor.model;

import com.hq.tutor.network.user.UpdateBabyResponse;
import com.hq.tutor.network.user.UserResponse;

import java.util.List;

/**
 * 当前登录的用户信息
 */
public class CurrentUserInfo {
    private static CurrentUserInfo sCurrentUserInfo = new CurrentUserInfo();
    public static CurrentUserInfo get() {
        return sCurrentUserInfo;
    }

    public UserResponse sRecentUserResponse;

    public String token;
    public String userId;
    public String phone;
    public boolean isVip;
    public String name;
    public String identity;
    public long   vipExpireTime;
    public String account;
    public String vipNo;
    public String economizeMoney;

    // 默认只显示一个Baby
    public Baby baby;
    // 兴趣
    public List<Interest> interestList;

    public void update(UserResponse baseResponse) {
        sRecentUserResponse = baseResponse;
        token = baseResponse.token;
        userId = baseResponse.userId;
        phone = baseResponse.phone;
        // Only 1 counts as VIP; 0 or any other value gives false.
        isVip = baseResponse.isVip == 1;
        name = baseResponse.userName;
        identity = baseResponse.identity;
        vipExpireTime = baseResponse.vipExpireTime;
        account = baseResponse.account;
        vipNo = baseResponse.vipNo;
        economizeMoney = baseResponse.economizeMoney;

        // Just the first baby is kept; a null or empty list clears it to null.
        if (baseResponse.babies == null || baseResponse.babies.size() == 0) {
            baby = null;
        } else {
            baby = baseResponse.babies.get(0);
        }

        interestList = baseResponse.interests;
    }

    public void update(UpdateBabyResponse response) {
        // baby is the same object as the first entry of sRecentUserResponse.babies, so this patch
        // shows through there too.
        if (baby == null) {
            return;
        }
        baby.babyAvatar = response.babyAvatar;
        baby.babyId = response.babyId;
        baby.babySex = response.babySex;
        baby.babyName = response.babyName;
        baby.babyNation = response.babyNation;
        baby.province = response.province;
        baby.city = response.city;
        baby.region = response.region;
        baby.babySchool = response.babySchool;
        baby.babyGrade = response.babyGrade;
        baby.babyClass = response.babyClass;
    }
}
