/*
 * Lists the payment methods from PayUtil.payInfos() in a RecyclerView and tracks one selected row.
 * A tap stores the row's position and rebinds every row, so only that row shows the check icon and
 * the stroked background. The tapped PayInfo then goes to the listener.
 */
package com.hq.tutor.common.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.R;

public class DialogPayAdapter extends RecyclerView.Adapter<DialogPayAdapter.VipOpenViewHolder> {
    /**
     * -1 means nothing is chosen, so no row is highlighted until the first tap.
     */
    private int curPosition = -1;
    VipOpenAdapterListener listener;

    public DialogPayAdapter(VipOpenAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public VipOpenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root view's layout_ attributes from XML are not
        // applied here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vipopen, null);
        return new VipOpenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VipOpenViewHolder holder, int position) {
        // The list is read again on each bind, so it must still have the size that getItemCount
        // reported.
        PayInfo item = PayUtil.payInfos().get(position);
        holder.mTypeIv.setImageResource(item.resId);
        holder.mTypeTv.setText(item.name);
        if (curPosition == position) {
            holder.mOkIv.setVisibility(View.VISIBLE);
            holder.mView.setBackgroundResource(R.drawable.bg_vip_rec_stoke);
        } else {
            holder.mOkIv.setVisibility(View.INVISIBLE);
            holder.mView.setBackgroundResource(R.color.white);
        }
        holder.mView.setOnClickListener(v -> {
            // position is the value captured at bind time; notifyDataSetChanged rebinds every row,
            // so the row picked before loses its highlight.
            curPosition = position;
            notifyDataSetChanged();
            listener.onItem(item);
        });
    }

    public interface VipOpenAdapterListener {
        void onItem(PayInfo information);
    }

    @Override
    public int getItemCount() {
        return PayUtil.payInfos().size();
    }

    public class VipOpenViewHolder extends RecyclerView.ViewHolder {
        FrameLayout mView;
        ImageView mTypeIv;
        TextView mTypeTv;
        ImageView mOkIv;

        public VipOpenViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView.findViewById(R.id.item_vip_layout);
            this.mOkIv = itemView.findViewById(R.id.item_vip_selectIv);
            this.mTypeIv = itemView.findViewById(R.id.item_vip_typeIv);
            this.mTypeTv = itemView.findViewById(R.id.item_vip_typeTv);
            // Sets the inner item_vip_layout1 to full width and wrap-content height, whatever the
            // XML says.
            FrameLayout layout = itemView.findViewById(R.id.item_vip_layout1);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
