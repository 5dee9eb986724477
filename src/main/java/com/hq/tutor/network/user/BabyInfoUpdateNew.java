/*
 * Builds the body for the newer student-info request from one shared static instance with two
 * parts, student_info and ext_info. makeJsonNew writes the current user's id into student_no,
 * serializes the instance with Gson, and parses that text back into a JsonObject. clear() swaps in
 * a fresh instance.
 */
package com.hq.tutor.network.user;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hq.tutor.model.CurrentUserInfo;

public class BabyInfoUpdateNew {

    public StudentInfo student_info = new StudentInfo();
    public Ext_info ext_info = new Ext_info();

    public static BabyInfoUpdateNew info = new BabyInfoUpdateNew();

    public static class StudentInfo {
        public String student_no;
        public String student_name;
        public String id_photo;
        public String grade_class;
        public int school_id;
    }

    public class Ext_info {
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
        public String interest;
    }


    public static JsonObject makeJsonNew() {
        // Overwrites any earlier student_no on each call; userId stays null until CurrentUserInfo
        // has been updated.
        BabyInfoUpdateNew.info.student_info.student_no=CurrentUserInfo.get().userId;
        Gson gson = new Gson();
        //Gson转java类成Json字符串
        String json = gson.toJson(BabyInfoUpdateNew.info);
        JsonParser parser = new JsonParser();
        return parser.parse(json).getAsJsonObject();
    }

    public static void clear() {
        // Replaces the whole object, so parts fetched from the old instance stop affecting later
        // requests.
        info = new BabyInfoUpdateNew();
    }


}
