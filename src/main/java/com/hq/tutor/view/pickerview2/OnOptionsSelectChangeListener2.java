/*
 * Callback carrying the three column indices of a picker selection, shaped like the pickerview
 * listener.
 */
package com.hq.tutor.view.pickerview2;

public interface OnOptionsSelectChangeListener2 {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
