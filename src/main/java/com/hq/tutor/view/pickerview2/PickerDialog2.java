/*
 * Bottom-anchored dialog that lets the user pick from up to three cascading wheel columns of
 * items. The caller builds it with a title and a SelectListener, then calls setPicker before the
 * view is created, because onViewCreated hands those lists to a WheelOptions2. Each wheel change
 * overwrites the three stored indices. OK reports the indices to the listener and cancel calls
 * onCancel, and both then dismiss. showDialog resets the indices, so a reused instance starts from
 * the first items again.
 */
package com.hq.tutor.view.pickerview2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.hq.tutor.R;
import com.hq.tutor.network.user.ProvinceResponseNew;
import com.hq.tutor.view.BaseDialog;
import com.hq.tutor.view.pickerview.OnOptionsSelectChangeListener;

import java.util.ArrayList;

public class PickerDialog2 extends BaseDialog {
    private WheelOptions2 mWheelOptions;
    private TextView mCancelTv;
	private String mTitle;
	private SelectListener mListener;
	
	private ArrayList<ProvinceResponseNew.Item> mOption1;
	private ArrayList<ProvinceResponseNew.Item> mOption2;
	private ArrayList<ProvinceResponseNew.Item> mOption3;
	
	/**
	 * Indices last reported by the wheels; they stay 0 until a wheel moves, which matches the
	 * first wheel starting at its top item.
	 */
	private int mSelectIndex1 = 0;
	private int mSelectIndex2 = 0;
	private int mSelectIndex3 = 0;
	
	public PickerDialog2(String title, SelectListener listener) {
		mTitle = title;
		mListener = listener;
	}

	/**
	 * The system recreates a shown dialog with this one. It then has no lists and no listener, so
	 * it closes.
	 */
	public PickerDialog2() {
	}

	@Override
	protected int dialogLayout() {
		return R.layout.dialog_picker;
	}

	@Override
	protected int gravity() {
		return Gravity.BOTTOM;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		if (mListener == null) {
			dismissAllowingStateLoss();
			return;
		}
		TextView title = view.findViewById(R.id.textview_title);
		title.setText(mTitle);
		mCancelTv = view.findViewById(R.id.textview_cancel);
		mCancelTv.setOnClickListener(v-> {
			mListener.onCancel();
			dismiss();
		});
		view.findViewById(R.id.textview_ok).setOnClickListener(v-> {
			// Sends whatever the last wheel change stored, or 0, 0, 0 if no wheel was moved.
			mListener.onSelect(mSelectIndex1, mSelectIndex2, mSelectIndex3);
			dismiss();
		});
		
		LinearLayout layout = view.findViewById(R.id.optionspicker);
		// The false argument makes the lower columns keep their position, clamped to their new
		// range, when an upper column changes.
		mWheelOptions = new WheelOptions2(layout, false);
		mWheelOptions.setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
			
			@Override
			public void onOptionsSelectChanged(int options1, int options2, int options3) {
				mSelectIndex1 = options1;
				mSelectIndex2 = options2;
				mSelectIndex3 = options3;
			}
		});
		// A null second or third list hides that column, and the lists must already be set through
		// setPicker when this runs.
		mWheelOptions.setPicker(mOption1, mOption2, mOption3);
		if (isHide){
            mCancelTv.setVisibility(View.INVISIBLE);
        }
	}
	
	public void setPicker(ArrayList<ProvinceResponseNew.Item> options1Items,
                          ArrayList<ProvinceResponseNew.Item> options2Items,
                          ArrayList<ProvinceResponseNew.Item> options3Items) {
		mOption1 = options1Items;
		mOption2 = options2Items;
		mOption3 = options3Items;
	}
	
	@Override
	public void showDialog(BaseDialog dialog,
			FragmentManager fragmentManager) {
		super.showDialog(dialog, fragmentManager);
		// Runs after super.showDialog, so a dialog that is shown again starts out reporting the
		// first item of each column.
		mSelectIndex1 = 0;
		mSelectIndex2 = 0;
		mSelectIndex3 = 0;
	}

    /**
     * Read only in onViewCreated, so isHideCancel has to be called before the view is created to
     * have any effect.
     */
    boolean isHide =false;

    public void isHideCancel(boolean isHide){
        this.isHide=isHide;
    }

	public interface SelectListener {
		void onCancel();
		void onSelect(int option1, int option2, int option3);
	}
}
