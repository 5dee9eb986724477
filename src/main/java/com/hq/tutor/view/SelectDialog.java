/*
 * Bottom dialog that shows a list of strings on one non-cyclic wheel and reports the chosen index.
 * The three-argument constructor stores the title, items and listener, and onViewCreated builds
 * the wheel from them and tracks the index the wheel reports. OK passes that index to the listener
 * and then closes the dialog, while Cancel just closes it. A dialog without a listener closes
 * itself as soon as its view is created.
 */
package com.hq.tutor.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.hq.tutor.R;

import java.util.List;

public class SelectDialog extends BaseDialog {

    public interface SelectListener {
        void onSelect(int index);
    }

    private String mTitle;
    private List<String> mListData;
    private SelectListener mListener;
    private int mSelectIndex;

    public SelectDialog(String title, List<String> data, SelectListener listener) {
        this.mTitle = title;
        this.mListData = data;
        this.mListener = listener;
    }

    /**
     * The system recreates a shown dialog with this one. It then has no items and no listener, so
     * it closes.
     */
    public SelectDialog() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dismissAllowingStateLoss also works after the host's state is saved, where dismiss would
        // throw.
        if (mListener == null) {
            dismissAllowingStateLoss();
            return;
        }

        TextView title = view.findViewById(R.id.textview_title);
        title.setText(mTitle);

        View cancel = view.findViewById(R.id.textview_cancel);
        cancel.setOnClickListener(v -> dismiss());

        View ok = view.findViewById(R.id.textview_ok);
        ok.setOnClickListener(v -> {
            mListener.onSelect(mSelectIndex);
            dismiss();
        });

        // Reset on each view creation, so OK with no selection event reports index 0, even for an
        // empty list.
        mSelectIndex = 0;

        WheelView wheelView = view.findViewById(R.id.wheelView);
        wheelView.setCyclic(false);
        wheelView.setAdapter(new ArrayWheelAdapter(mListData));
        // Only a selection event from the wheel changes the index that OK reads.
        wheelView.setOnItemSelectedListener(index -> mSelectIndex = index);
        wheelView.setTextSize(18f);
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_select;
    }

    @Override
    protected int gravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Adapts a List to the wheel by direct lookups into the caller's list.
     */
    private static class ArrayWheelAdapter implements WheelAdapter<String> {
        private List<String> mArray;

        public ArrayWheelAdapter(List<String> array) {
            this.mArray = array;
        }

        @Override
        public int getItemsCount() {
            return mArray.size();
        }

        @Override
        public String getItem(int index) {
            return mArray.get(index);
        }

        @Override
        public int indexOf(String o) {
            // Returns -1 when the string is not in the list, as List.indexOf does.
            return mArray.indexOf(o);
        }
    }
}
