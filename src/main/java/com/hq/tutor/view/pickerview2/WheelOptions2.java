/*
 * Drives three WheelView columns found in a given layout so that they show cascading item lists.
 * setPicker binds the adapters, hides any column whose list is null and wires the selection
 * listeners. Moving the first wheel rebinds the second and, when a third list exists, passes to
 * the second wheel's listener. That listener rebinds the third wheel to the _child list of the
 * item under the second wheel. Each path ends by reporting the indices to
 * optionsSelectChangeListener, which must be set before setPicker for third-wheel moves to be
 * reported at all.
 */
package com.hq.tutor.view.pickerview2;

import android.view.View;

import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.hq.tutor.R;
import com.hq.tutor.network.user.ProvinceResponseNew;
import com.hq.tutor.view.pickerview.OnOptionsSelectChangeListener;

import java.util.ArrayList;

public class WheelOptions2 {
    private View view;
    private WheelView wv_option1, wv_option2, wv_option3;
    private ArrayList<ProvinceResponseNew.Item> mOptions1Items;
    private ArrayList<ProvinceResponseNew.Item> mOptions2Items;
    private ArrayList<ProvinceResponseNew.Item> mOptions3Items;
    private OnItemSelectedListener wheelListener_option1;
    private OnItemSelectedListener wheelListener_option2;
    private OnOptionsSelectChangeListener optionsSelectChangeListener;
    /**
     * When true, a change in an upper column moves the lower columns back to index 0. When false,
     * they keep their current index, clamped to the last valid one.
     */
    private boolean isRestoreItem;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * The view must contain WheelViews with the ids options1, options2 and options3. All three are
     * made non-cyclic and get 18f text.
     */
    public WheelOptions2(View view, boolean isRestoreItem) {
        this.isRestoreItem = isRestoreItem;
        this.view = view;
        wv_option1 = view.findViewById(R.id.options1);
        wv_option2 = view.findViewById(R.id.options2);
        wv_option3 = view.findViewById(R.id.options3);

        wv_option1.setCyclic(false);
        wv_option2.setCyclic(false);
        wv_option3.setCyclic(false);
        wv_option1.setTextSize(18f);
        wv_option2.setTextSize(18f);
        wv_option3.setTextSize(18f);
    }

    public void setPicker(ArrayList<ProvinceResponseNew.Item> options1Items,
                          ArrayList<ProvinceResponseNew.Item> options2Items,
                          ArrayList<ProvinceResponseNew.Item> options3Items) {
        this.mOptions1Items = options1Items;
        this.mOptions2Items = options2Items;
        this.mOptions3Items = options3Items;
        wv_option1.setAdapter(new ArrayWheelAdapter2(mOptions1Items));
        // The first wheel always starts at its top item. The other two are set to their own
        // current position after the new adapter is bound.
        wv_option1.setCurrentItem(0);
        if (mOptions2Items != null) {
            wv_option2.setAdapter(new ArrayWheelAdapter2(mOptions2Items));
        }
        wv_option2.setCurrentItem(wv_option2.getCurrentItem());
        if (mOptions3Items != null) {
            wv_option3.setAdapter(new ArrayWheelAdapter2(mOptions3Items));
        }
        wv_option3.setCurrentItem(wv_option3.getCurrentItem());

        // GONE rather than INVISIBLE, so a missing column takes up no room in the layout.
        if (mOptions2Items == null) {
            wv_option2.setVisibility(View.GONE);
        } else {
            wv_option2.setVisibility(View.VISIBLE);
        }
        if (mOptions3Items == null) {
            wv_option3.setVisibility(View.GONE);
        } else {
            wv_option3.setVisibility(View.VISIBLE);
        }
        wheelListener_option1 = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mOptions2Items == null) {
                    if (optionsSelectChangeListener != null) {
                        optionsSelectChangeListener.onOptionsSelectChanged(wv_option1.getCurrentItem(), 0, 0);
                    }
                    return;
                }

                // Clamp example: with 5 items and the wheel at 7, 7 >= 4 gives 4, while a wheel at
                // 2 stays at 2. An empty list would give -1.
                int opt2Select = 0;
                if (!isRestoreItem) {
                    opt2Select = wv_option2.getCurrentItem();
                    if (opt2Select >= mOptions2Items.size() - 1) {
                        opt2Select = mOptions2Items.size() - 1;
                    }
                }

                wv_option2.setAdapter(new ArrayWheelAdapter2(mOptions2Items));
                wv_option2.setCurrentItem(opt2Select);

                // With a third column, the rest of the work goes to the second wheel's listener,
                // which rebinds the third wheel and makes the single change report.
                if (mOptions3Items != null) {
                    wheelListener_option2.onItemSelected(opt2Select);
                    return;
                }
                if (optionsSelectChangeListener != null) {
                    optionsSelectChangeListener.onOptionsSelectChanged(index, opt2Select, 0);
                }
            }
        };
        wheelListener_option2 = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mOptions3Items != null) {
                    if (wv_option1.getCurrentItem() >= mOptions3Items.size() - 1) {
                        int opt1Select = mOptions3Items.size() - 1;
                    }
                    // Brings the reported second index into the range of mOptions2Items.
                    if (index >= mOptions2Items.size() - 1) {
                        index = mOptions2Items.size() - 1;
                    }
                    int opt3Select = 0;
                    if (!isRestoreItem) {
                        // The third column's range comes from the item under the second wheel,
                        // read from the wheel and not from index. For example, with 3 children and
                        // the third wheel at 5, the result is 2.
                        if (wv_option3.getCurrentItem() >= mOptions2Items.get(wv_option2.getCurrentItem())._child.size() - 1) {
                            opt3Select = mOptions2Items.get(wv_option2.getCurrentItem())._child.size() - 1;
                        } else {
                            opt3Select = wv_option3.getCurrentItem();
                        }
                    }

                    // Rebinding is needed because each second-column item carries its own _child
                    // list for the third column.
                    wv_option3.setAdapter(new ArrayWheelAdapter2(mOptions2Items.get(wv_option2.getCurrentItem())._child));
                    wv_option3.setCurrentItem(opt3Select);

                    if (optionsSelectChangeListener != null) {
                        optionsSelectChangeListener.onOptionsSelectChanged(wv_option1.getCurrentItem(), index, opt3Select);
                    }
                    return;
                }

                if (optionsSelectChangeListener != null) {
                    optionsSelectChangeListener.onOptionsSelectChanged(wv_option1.getCurrentItem(), index, 0);
                }
            }
        };


        // Listeners are attached only to wheels that have a list.
        if (options1Items != null) {
            wv_option1.setOnItemSelectedListener(wheelListener_option1);
        }

        if (options2Items != null) {
            wv_option2.setOnItemSelectedListener(wheelListener_option2);
        }

        // The third wheel's listener is attached only if the change listener exists at this point;
        // setting it after setPicker leaves third-wheel moves unreported.
        if (options3Items != null && optionsSelectChangeListener != null) {
            wv_option3.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Reports the current positions of the first two wheels together with the
                    // third wheel's new index.
                    optionsSelectChangeListener.onOptionsSelectChanged(wv_option1.getCurrentItem(), wv_option2.getCurrentItem(), index);

                }
            });
        }
    }

    /**
     * The first two wheel listeners read this field when an event fires, but the third wheel
     * checks it only inside setPicker.
     */
    public void setOptionsSelectChangeListener(OnOptionsSelectChangeListener optionsSelectChangeListener) {
        this.optionsSelectChangeListener = optionsSelectChangeListener;
    }

}
