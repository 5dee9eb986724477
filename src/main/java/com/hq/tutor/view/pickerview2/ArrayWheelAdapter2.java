/*
 * Lets a WheelView show a list of ProvinceResponseNew.Item by reading straight through to the list
 * it was given. The list is stored by reference, so changes made to it later show up in the wheel.
 */
package com.hq.tutor.view.pickerview2;

import com.contrarywind.adapter.WheelAdapter;
import com.hq.tutor.network.user.ProvinceResponseNew;

import java.util.List;

public class ArrayWheelAdapter2 implements WheelAdapter<ProvinceResponseNew.Item> {

    private List<ProvinceResponseNew.Item> items;

    public ArrayWheelAdapter2(List<ProvinceResponseNew.Item> items) {
        this.items = items;
    }

    @Override
    public ProvinceResponseNew.Item getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }


    @Override
    public int indexOf(ProvinceResponseNew.Item o) {
        // Uses List.indexOf, so the match relies on the item's equals and the result is -1 when
        // the item is absent.
        return items.indexOf(o);
    }
}
