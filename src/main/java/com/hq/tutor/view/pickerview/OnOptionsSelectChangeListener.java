/*
 * Callback that receives the selected index of each of three picker columns.
 */
package com.hq.tutor.view.pickerview;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
