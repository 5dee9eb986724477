/*
 * Holds a list of pay types, each with a key, a display name and an integer status.
 */
package com.hq.tutor.common.pay;

import java.util.List;

public class PayTypes {
    public List<Item> pay_type_list;
    public class Item{
        public String key;
        public String name;
        public int status;
    }
}
