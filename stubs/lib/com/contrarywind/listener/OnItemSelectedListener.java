package com.contrarywind.listener;

/**
 * Part of the stand-in for the contrarywind wheel view: told the new index when the user has
 * turned the wheel to another item.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
