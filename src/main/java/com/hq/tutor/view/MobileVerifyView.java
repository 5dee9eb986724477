/*
 * Shows a six-box code entry: one EditText holds what is typed, and six MobileVerifyItemView boxes
 * mirror its characters, one per box. Each text change runs setSelection, which refills the boxes
 * and moves the focus mark to the first empty box. Attaching to a window does the same and asks
 * for the soft keyboard, and a tap on the box row asks for it again. getText hands back the raw
 * typed string.
 */
package com.hq.tutor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hq.tutor.R;

import java.util.ArrayList;
import java.util.List;

public class MobileVerifyView extends RelativeLayout {

    private EditText etInput;
    /**
     * Filled in the constructor in box order with six entries; setSelection indexes it by
     * character position, so the order of the adds matters.
     */
    private List<MobileVerifyItemView> itemViewList = new ArrayList<>();

    public MobileVerifyView(@NonNull Context context) {
        this(context, null);
    }

    public MobileVerifyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobileVerifyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_mobile_verify, this);

        etInput = findViewById(R.id.et_input);
        itemViewList.add(findViewById(R.id.item_view1));
        itemViewList.add(findViewById(R.id.item_view2));
        itemViewList.add(findViewById(R.id.item_view3));
        itemViewList.add(findViewById(R.id.item_view4));
        itemViewList.add(findViewById(R.id.item_view5));
        itemViewList.add(findViewById(R.id.item_view6));

        // Registered after the list is filled, so setSelection never runs on an empty list.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSelection();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.item_viewLayout).setOnClickListener(v -> showSoftKeyBoard());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSelection();
        showSoftKeyBoard();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the focus mark on every box when the view leaves the window.
        for (MobileVerifyItemView itemView : itemViewList) {
            itemView.setFocus(false);
        }
    }

    /**
     * Character i goes to box i, and boxes past the end of the text are blanked. Example: text
     * "123" fills boxes 0 to 2, blanks boxes 3 to 5 and focuses box 3.
     */
    private void setSelection() {
        String text = etInput.getText().toString();

        int selectionStart = etInput.length();
        for (int i = 0; i < itemViewList.size(); i++) {
            if (i < selectionStart) {
                String s = text.substring(i, i + 1);
                itemViewList.get(i).setText(s);
            } else {
                itemViewList.get(i).setText("");
            }
            itemViewList.get(i).setFocus(false);
        }

        // With six or more characters there is no empty box, so focus stays on the last box;
        // characters past the sixth are not shown.
        if (selectionStart < 6) {
            itemViewList.get(selectionStart).setFocus(true);
        } else {
            itemViewList.get(5).setFocus(true);
        }
    }

    /**
     * Shows the keyboard for the EditText after a 300 ms delay rather than at once.
     */
    private void showSoftKeyBoard() {
        final InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                manager.showSoftInput(etInput, 0);
            }
        }, 300);
    }

    /**
     * Returns the whole typed text, which may be shorter than six characters or empty.
     */
    public String getText (){
        return etInput.getText().toString();
    }
}
