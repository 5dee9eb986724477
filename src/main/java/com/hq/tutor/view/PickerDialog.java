/*
 * Bottom dialog that picks from three nested option lists on a wheel picker. setPicker stores the
 * lists, and onViewCreated hands them to a WheelOptions built on the optionspicker layout. The
 * WheelOptions change listener copies its three current indices into fields. OK passes those
 * indices to the SelectListener and then closes the dialog, while Cancel closes it with no
 * callback.
 */
package com.hq.tutor.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hq.tutor.R;
import com.hq.tutor.view.pickerview.OnOptionsSelectChangeListener;
import com.hq.tutor.view.pickerview.WheelOptions;

import java.util.ArrayList;

public class PickerDialog extends BaseDialog {

    /**
     * Receives the three indices the wheels last reported.
     */
    public interface SelectListener {
        void onSelect(int index1, int index2, int index3);
    }

    private String mTitle;
    private WheelOptions mWheelOptions;
    private SelectListener mListener;
    /**
     * Start at 0 and change only through the wheel's change listener, so pressing OK before any
     * change is reported gives 0, 0, 0.
     */
    private int mSelectIndex1 = 0;
    private int mSelectIndex2 = 0;
    private int mSelectIndex3 = 0;

    private ArrayList<String> mOption1;
    private ArrayList<ArrayList<String>> mOption2;
    private ArrayList<ArrayList<ArrayList<String>>> mOption3;

    public PickerDialog(String title, SelectListener listener) {
        this.mTitle = title;
        this.mListener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.textview_title);
        title.setText(mTitle);

        View cancel = view.findViewById(R.id.textview_cancel);
        cancel.setOnClickListener(v -> dismiss());

        View ok = view.findViewById(R.id.textview_ok);
        ok.setOnClickListener(v -> {
            // The listener is called without a null check, so the constructor must get a non-null
            // listener.
            mListener.onSelect(mSelectIndex1, mSelectIndex2, mSelectIndex3);
            dismiss();
        });

        LinearLayout optionspicker = view.findViewById(R.id.optionspicker);
        mWheelOptions = new WheelOptions(optionspicker, false);
        mWheelOptions.setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int index1, int index2, int index3) {
                mSelectIndex1 = index1;
                mSelectIndex2 = index2;
                mSelectIndex3 = index3;
            }
        });

        // The lists are read only here, so setPicker must run before the view is created; a later
        // call does not reach the wheels.
        mWheelOptions.setPicker(mOption1, mOption2, mOption3);
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_picker;
    }

    @Override
    protected int gravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Stores the given references as they are, without copying.
     */
    public void setPicker(ArrayList<String> option1,
                          ArrayList<ArrayList<String>> option2,
                          ArrayList<ArrayList<ArrayList<String>>> option3) {
        mOption1 = option1;
        mOption2 = option2;
        mOption3 = option3;
    }
}
