/*
 * Feeds a growing album list to a RecyclerView and adds one footer row after the albums once any
 * exist. Rows 0 to size-1 bind Album items through AlbumViewHolder. Row size binds a
 * NoMoreContentViewHolder with the end-of-list flag from the latest append.
 */
package com.hq.tutor.activity.albumlist;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.log.HQLog;
import com.hq.tutor.model.Album;
import com.hq.tutor.view.NoMoreContentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AlbumListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ALBUM = 0;
    private static final int TYPE_NO_MORE_DATA = 1;

    private List<Album> mAlbumList = new ArrayList<>();
    private FragmentActivity mActivity;
    private boolean mNoMoreData;
    public AlbumListRecyclerViewAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Example: with 10 albums, appending 10 more inserts positions 10 to 19 and pushes the footer
     * to 20. It then rebinds position 20 so the footer picks up the new isNoMoreData value.
     */
    public void appendAlbumList(List<Album> albumList, boolean isNoMoreData) {

        HQLog.log("AlbumListRecyclerView:appendAlbumList:" + albumList.size() + ";" + isNoMoreData);
        mNoMoreData = isNoMoreData;
        int positionStart = mAlbumList.size();
        mAlbumList.addAll(albumList);
        notifyItemRangeInserted(positionStart, albumList.size());
        notifyItemChanged(mAlbumList.size());
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ALBUM) {
            return AlbumViewHolder.createViewHolder(parent);
        } else {
            return NoMoreContentViewHolder.createViewHolder(parent);
        }
    }

    /**
     * The casts rely on getItemViewType using the same size test, so the footer position gets a
     * NoMoreContentViewHolder and every other row gets an AlbumViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == mAlbumList.size()) {
            ((NoMoreContentViewHolder)holder).setIsNoMoreData(mNoMoreData);
        } else {
            ((AlbumViewHolder) holder).bindAlbumContent(mActivity, mAlbumList.get(position));
        }

    }
    @Override
    public int getItemViewType(int position) {
        if (position == mAlbumList.size()) {
            return TYPE_NO_MORE_DATA;
        }
        return TYPE_ALBUM;
    }
    /**
     * An empty list shows no rows at all, not even the footer; otherwise the footer adds one row.
     */
    @Override
    public int getItemCount() {
        HQLog.log("AlbumListRecyclerView:getItemCount:" + (mAlbumList.size() + 1));
        if (mAlbumList.size() == 0) {
            return 0;
        }
        return mAlbumList.size() + 1;
    }
}
