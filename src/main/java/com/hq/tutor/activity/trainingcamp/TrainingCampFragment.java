/*
 * Builds the training camp tab from the startup config. When the shared config exists and holds a
 * non-empty image URL, Glide loads that image and the scroll view is shown; otherwise the
 * empty-state group is shown in its place.
 */
package com.hq.tutor.activity.trainingcamp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.hq.tutor.R;
import com.hq.tutor.preference.StartupConfigHolder;

public class TrainingCampFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trainingcamp, container, false);
        ImageView imageView = root.findViewById(R.id.image);
        // A null config and an empty URL both fall to the else branch. The check runs only when
        // the view is created, so config that arrives later is not picked up until the view is
        // rebuilt.
        if (StartupConfigHolder.sInstance != null && !TextUtils.isEmpty(StartupConfigHolder.sInstance.trainingCampImage)) {
            // Glide.with(this) ties the request to this fragment's lifecycle, so the load is
            // dropped when the fragment is destroyed.
            Glide.with(this)
                    .load(StartupConfigHolder.sInstance.trainingCampImage)
                    .into(imageView);
            root.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
            root.findViewById(R.id.viewgroup_no_train).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.scroll_view).setVisibility(View.GONE);
            root.findViewById(R.id.viewgroup_no_train).setVisibility(View.VISIBLE);
        }
        return root;
    }
}
