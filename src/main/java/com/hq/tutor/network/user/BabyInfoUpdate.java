/*
 * Gathers baby and user profile fields in one shared static instance and turns it into a JSON
 * request body with makeJson. clear() resets all thirteen fields, so a new edit does not carry
 * values left over from the last one. makeJson reads whatever the shared instance holds at call
 * time.
 */
package com.hq.tutor.network.user;

import com.google.gson.JsonObject;

public class BabyInfoUpdate {
    public static BabyInfoUpdate sBabyInfoUpdate = new BabyInfoUpdate();
    public static void clear() {
            sBabyInfoUpdate.userId = null;
            sBabyInfoUpdate.identity = null;
            sBabyInfoUpdate.babyAvatar = null;
            // An int cannot be null, so -1 marks babySex as unset; the baby models use 0 and 1.
            sBabyInfoUpdate.babySex = -1;
            sBabyInfoUpdate.babyName = null;
            sBabyInfoUpdate.babyNation = null;
            sBabyInfoUpdate.province = null;
            sBabyInfoUpdate.city = null;
            sBabyInfoUpdate.region = null;
            sBabyInfoUpdate.babySchool = null;
            sBabyInfoUpdate.babyGrade = null;
            sBabyInfoUpdate.babyClass = null;
            sBabyInfoUpdate.interest = null;
    }

    public String userId;
    public String identity;
    public String babyAvatar;
    public int babySex;
    public String babyName;
    public String babyNation;
    public String province;
    public String city;
    public String region;
    public String babySchool;
    public String babyGrade;
    public String babyClass;

    /**
     * Holds interest ids as one string; UpdateUserInfoRequest documents the same field as
     * comma-separated.
     */
    public String interest;

    public static JsonObject makeJson() {
        JsonObject jsonObject = new JsonObject();
        // A null string is added as a JSON null entry rather than skipped.
        jsonObject.addProperty("userId", sBabyInfoUpdate.userId);
        jsonObject.addProperty("identity", sBabyInfoUpdate.identity);
        jsonObject.addProperty("babyAvatar", sBabyInfoUpdate.babyAvatar);
        // babySex always goes out as a number, so a cleared instance sends -1.
        jsonObject.addProperty("babySex", sBabyInfoUpdate.babySex);
        jsonObject.addProperty("babyName", sBabyInfoUpdate.babyName);
        jsonObject.addProperty("babyNation", sBabyInfoUpdate.babyNation);
        jsonObject.addProperty("province", sBabyInfoUpdate.province);
        jsonObject.addProperty("city", sBabyInfoUpdate.city);
        jsonObject.addProperty("region", sBabyInfoUpdate.region);
        jsonObject.addProperty("babySchool", sBabyInfoUpdate.babySchool);
        jsonObject.addProperty("babyGrade", sBabyInfoUpdate.babyGrade);
        jsonObject.addProperty("babyClass", sBabyInfoUpdate.babyClass);
        jsonObject.addProperty("interest", sBabyInfoUpdate.interest);

        return jsonObject;
    }
}
