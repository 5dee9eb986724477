/*
 * Item list for the newer address and school pickers; each Item nests its children in _child, and
 * getPickerViewText returns name as its label.
 */
package com.hq.tutor.network.user;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;

public class ProvinceResponseNew {

    public ArrayList<Item> lists;
    public static class Item  implements IPickerViewData {

        public int id;
        public int pid;
        public String name;
        public ArrayList<Item> _child;

        @Override
        public String getPickerViewText() {
            return name;
        }

    }

}
