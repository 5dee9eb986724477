package com.contrarywind.interfaces;

/**
 * Part of the stand-in for the contrarywind wheel view: an item that gives the text the wheel
 * shows for it.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
