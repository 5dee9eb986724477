/*
 * RecyclerView adapter over a list that grows: setList appends a page and clean empties it, each
 * followed by a full redraw. Each row shows title, name, a type icon, the section count and a
 * rounded cover. A tap hands the row's position and item to the listener given at construction.
 */
package com.hq.tutor.activity.my.collecthistory;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.network.ClassContent;

import java.util.ArrayList;
import java.util.List;

public class MyCollect_HistoryAdapter extends RecyclerView.Adapter<MyCollect_HistoryAdapter.MyViewHolder> {

    private List<ClassContent> mList;

    MyCollect_HistoryListener listener;

    private Activity activity;

    /**
     * Appends rather than replaces, which is what lets paged loads build up; the list passed in
     * must not be null.
     */
    public void setList(List<ClassContent> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clean() {
        mList.clear();
        notifyDataSetChanged();
    }

    public MyCollect_HistoryAdapter(Activity activity, MyCollect_HistoryListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.mList = new ArrayList<>();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_class_content, parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ClassContent item = mList.get(position);
        holder.titleTv.setText(item.contentTitle);
        holder.descTv.setText(item.contentName);
        // contentType 1 shows the audio icon; any other value shows the video icon.
        if (item.contentType == 1) {
            holder.typeIv.setImageResource(R.drawable.icon_mainpage_album_audio_type);
        } else {
            holder.typeIv.setImageResource(R.drawable.icon_mainpage_album_video_type);
        }
        // e.g. contentNum 12 shows as "12节".
        holder.numTv.setText(item.contentNum + "节");
        // Corner radius 30 is in pixels; the placeholder shows until the cover loads.
        Glide.with(activity).load(item.contentCover).apply(RequestOptions.bitmapTransform(new RoundedCorners(30))).placeholder(R.drawable.icon_mainpage_class_content_default).into(holder.iv);
        // The position captured here is the one from bind time.
        holder.itemView.setOnClickListener(v -> listener.onClick(position, item));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Callback for row taps, given the bound position and item.
     */
    public interface MyCollect_HistoryListener {
        void onClick(int position, ClassContent data);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView titleTv;
        private ImageView vipIv;
        private TextView descTv;// 描述
        private TextView numTv;// 课程节数
        private ImageView iv;// 课程封面
        private ImageView typeIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleTv = itemView.findViewById(R.id.textview_class_title);
            vipIv = itemView.findViewById(R.id.imageview_member_crown);
            descTv = itemView.findViewById(R.id.textview_class_desc);
            numTv = itemView.findViewById(R.id.textview_class_text);
            iv = itemView.findViewById(R.id.imageview_class_image);
            typeIv = itemView.findViewById(R.id.imageview_class_type);
        }
    }
}
