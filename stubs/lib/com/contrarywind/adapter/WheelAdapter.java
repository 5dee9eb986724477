package com.contrarywind.adapter;

/**
 * Part of the stand-in for the contrarywind wheel view: the items a wheel shows.
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
