/*
 * Fills two caller-supplied lists that stay parallel. gradeList gets twelve grade names in order,
 * from primary grade one through the third year of senior high. classList gets, at the same index,
 * its own list of twenty class names, so classList.get(g) holds the classes for gradeList.get(g).
 * Items are appended, so calling it twice on the same lists duplicates every entry.
 */
package com.hq.tutor.activity.login.model;

import java.util.ArrayList;

public class ClassDataHelper {
    public static void fillClassData(ArrayList<String> gradeList, ArrayList<ArrayList<String>> classList) {
        gradeList.add("一年级");
        classList.add(fillClasses());

        gradeList.add("二年级");
        classList.add(fillClasses());

        gradeList.add("三年级");
        classList.add(fillClasses());

        gradeList.add("四年级");
        classList.add(fillClasses());

        gradeList.add("五年级");
        classList.add(fillClasses());

        gradeList.add("六年级");
        classList.add(fillClasses());

        gradeList.add("初一");
        classList.add(fillClasses());

        gradeList.add("初二");
        classList.add(fillClasses());

        gradeList.add("初三");
        classList.add(fillClasses());

        gradeList.add("高一");
        classList.add(fillClasses());

        gradeList.add("高二");
        classList.add(fillClasses());

        gradeList.add("高三");
        classList.add(fillClasses());
    }

    /**
     * Returns a new list on each call, so the grades never share one mutable class list.
     */
    private static ArrayList<String> fillClasses() {
        ArrayList<String> list = new ArrayList<>();
        list.add("一班");
        list.add("二班");
        list.add("三班");
        list.add("四班");
        list.add("五班");
        list.add("六班");
        list.add("七班");
        list.add("八班");
        list.add("九班");
        list.add("十班");
        list.add("十一班");
        list.add("十二班");
        list.add("十三班");
        list.add("十四班");
        list.add("十五班");
        list.add("十六班");
        list.add("十七班");
        list.add("十八班");
        list.add("十九班");
        list.add("二十班");
        return list;
    }
}
