/*
 * Feeds a RecyclerView with class rows. updateData replaces the class list, the status list and
 * the album's VIP flag, then forces a full rebind. Each bind hands the item, its position and its
 * status to AudioAlbumClassContentViewHolder.
 */
package com.hq.tutor.activity.albumdetail;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.activity.albumdetail.network.ClassContent;

import java.util.List;

public class AudioAlbumClassListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FragmentActivity mActivity;
    private List<ClassContent> mClassList;
    private List<Integer> mClassStatus;
    private boolean mIsVipAlbum;

    public AudioAlbumClassListRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * The two lists are indexed in parallel, so classStatus needs at least as many entries as
     * classList.
     */
    public void updateData(List<ClassContent> classList, List<Integer> classStatus, boolean isVipAlbum) {
        mClassList = classList;
        mClassStatus = classStatus;
        mIsVipAlbum = isVipAlbum;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The VIP flag is passed in only when a holder is created, so holders built earlier keep
        // the value they were given.
        return AudioAlbumClassContentViewHolder.createViewHolder(parent, mIsVipAlbum);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d("AliPlayer", "Adapter bind view holder:" + position);
        ClassContent classContent = mClassList.get(position);
        int status = mClassStatus.get(position);
        AudioAlbumClassContentViewHolder audioAlbumClassContentViewHolder = (AudioAlbumClassContentViewHolder) holder;
        audioAlbumClassContentViewHolder.bindClassContent(classContent, position, status);
    }

    @Override
    public int getItemCount() {
        // Returns zero before the first updateData, so onBindViewHolder never runs against null
        // lists.
        return mClassList == null ? 0 : mClassList.size();
    }
}
