/*
 * Binds each class of the album to a VideoAlbumClassContentViewHolder together with its selection
 * flag. updateData keeps the lists it is given and redraws every row, so flags the fragment
 * changes later show once it calls notifyItemChanged. The count is zero until updateData runs.
 */
package com.hq.tutor.activity.albumdetail;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.activity.albumdetail.network.ClassContent;

import java.util.List;

public class VideoAlbumDetailListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Boolean> mClassStatus;
    private List<ClassContent> mClassList;
    private FragmentActivity mActivity;
    private boolean mIsVipAlbum;

    public VideoAlbumDetailListRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    public void updateData(List<ClassContent> classList, List<Boolean> classStatus, boolean isVipAlbum) {
        Log.d("VideoAlbum recycle","updateData");
        mClassList = classList;
        mClassStatus = classStatus;
        mIsVipAlbum = isVipAlbum;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The VIP flag is read when a holder is made, not each time a holder is bound.
        return VideoAlbumClassContentViewHolder.createViewHolder(parent, mIsVipAlbum);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // mClassStatus must be at least as long as mClassList for each position bound.
        ClassContent model = mClassList.get(position);
        Boolean isSelect = mClassStatus.get(position);
        ((VideoAlbumClassContentViewHolder)holder).bindClassContent(model, position, isSelect);
    }

    @Override
    public int getItemCount() {
        if (mClassList == null) {
            return 0;
        }
        return mClassList.size();
    }
}
