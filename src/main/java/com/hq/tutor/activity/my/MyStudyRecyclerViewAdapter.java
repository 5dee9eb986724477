package com.hq.tutor.activity.my;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.network.user.MyStudy;

import java.util.ArrayList;
import java.util.List;

public class MyStudyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity mActivity;
    private List<MyStudy> mMyStudyList = new ArrayList<>();

    public MyStudyRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    public void addStudyRecord(List<MyStudy> myStudyList) {
        Log.d("MyRecyclerView", "addStudyRecord:"+myStudyList.size());
        int start = mMyStudyList.size();
        mMyStudyList.addAll(myStudyList);
        notifyItemRangeInserted(start, myStudyList.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ClassViewHolder.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClassViewHolder classViewHolder = (ClassViewHolder) holder;
        MyStudy myStudy = mMyStudyList.get(position);
        classViewHolder.bindMyStudy(myStudy);
    }

    @Override
    public int getItemCount() {
        return mMyStudyList.size();
    }
}
