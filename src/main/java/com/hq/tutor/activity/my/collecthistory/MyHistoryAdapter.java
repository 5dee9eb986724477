/*
 * Shows ClassContent items as cards in a RecyclerView, inflating view_class_content for each row.
 * Callers add rows with setList, which appends to the held list, and empty it with clean; both
 * trigger a full redraw. Binding fills the title, type icon, item count and a rounded cover image.
 * It also wires each row's click to the listener given at construction, passing the bound position
 * and item.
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

public class MyHistoryAdapter extends RecyclerView.Adapter<MyHistoryAdapter.MyViewHolder> {

    /**
     * Appends rather than replaces: calling it twice with two items each leaves four rows, so call
     * clean first to reload.
     */
    public void setList(List<ClassContent> list){
        mList.addAll(list);
        notifyDataSetChanged();
    }
    public void clean(){
        mList.clear();
        notifyDataSetChanged();
    }


    /**
     * Called on every row click without a null check, so the constructor must receive a non-null
     * listener.
     */
    MyCollect_HistoryListener listener;
    private List<ClassContent> mList;
    private Activity activity;

    public MyHistoryAdapter(Activity activity, MyCollect_HistoryListener listener){
        this.listener = listener;
        this.activity = activity;
        mList = new ArrayList<>();
    }

    public interface MyCollect_HistoryListener{
        void onClick(int position, ClassContent classContent);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_class_content, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ClassContent classContent = mList.get(position);
        holder.titleTv.setText(classContent.name);
        // Cleared explicitly because holders are recycled and would otherwise keep text from an
        // earlier row.
        holder.descTv.setText("");
        // Only type 1 selects the audio-type icon; any other value, including 0, gets the
        // video-type icon.
        if (classContent.type == 1){
            holder.typeIv.setImageResource(R.drawable.icon_mainpage_album_audio_type);
        } else {
            holder.typeIv.setImageResource(R.drawable.icon_mainpage_album_video_type);
        }
        // The empty-string prefix turns the int into text; a contentNum of 12 shows as "12"
        // followed by the fixed suffix.
        holder.numTv.setText("" +classContent.contentNum + "节");
        // Glide is bound to the activity so the load follows its lifecycle; corners get a 30-pixel
        // radius and the default drawable shows until the cover arrives.
        Glide.with(activity)
                .load(classContent.cover)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                .placeholder(R.drawable.icon_mainpage_class_content_default)
                .into(holder.iv);
        holder.itemView.setOnClickListener(v -> listener.onClick(position, classContent));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private ImageView vipIv;
        private TextView descTv;
        private TextView numTv;
        private View itemView;
        private ImageView iv;
        private ImageView typeIv;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleTv = itemView.findViewById(R.id.textview_class_title);
            this.vipIv = itemView.findViewById(R.id.imageview_member_crown);
            this.descTv = itemView.findViewById(R.id.textview_class_desc);
            this.numTv = itemView.findViewById(R.id.textview_class_text);
            this.iv = itemView.findViewById(R.id.imageview_class_image);
            this.typeIv = itemView.findViewById(R.id.imageview_class_type);
        }

    }
}
