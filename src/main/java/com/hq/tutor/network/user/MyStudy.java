/*
 * One study entry; percentage is kept as text, not a number, as received.
 */
package com.hq.tutor.network.user;

import com.hq.tutor.model.Interest;

import java.util.List;

public class MyStudy {
    public int id;
    public String name;
    public String cover;
    public int type;
    public String percentage;
    public List<Interest> interests;
}
