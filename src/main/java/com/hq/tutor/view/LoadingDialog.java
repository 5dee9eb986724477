package com.hq.tutor.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hq.tutor.R;

/**
 * A small centred dialog with a LoadingView, shown while a request runs.
 */
public class LoadingDialog extends BaseDialog {

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_loading;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LoadingView) view.findViewById(R.id.loadingview)).startAnim();
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            ((LoadingView) view.findViewById(R.id.loadingview)).stopAnim();
        }
        super.onDestroyView();
    }
}
