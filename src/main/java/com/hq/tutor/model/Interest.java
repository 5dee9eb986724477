/*
 * One interest entry: a numeric id paired with its display name.
 */
package com.hq.tutor.model;

public class Interest {
    public int id;
    public String interestName;
}
