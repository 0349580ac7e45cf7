/*
 * Binds music tracks to shop cards. Each card shows the name, an icon loaded by Glide from the
 * track's int icon and a lock badge. The badge depends on the global VIP state read on each bind,
 * so after a VIP change the caller must notify the adapter to update the badges. Card clicks pass
 * the adapter position to the listener.
 */
package com.sydarex.pwc.hwbj4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sydarex.pwc.hwbj4.R;
import com.sydarex.pwc.hwbj4.bean.Music;
import com.sydarex.pwc.hwbj4.util.CommonUtil;

import java.util.List;

/**
 * Shop grid of music tracks. For users without VIP, locked tracks show tvNone.
 */
public class ShopMusicAdapter extends RecyclerView.Adapter<ShopMusicAdapter.ViewHolder> {

    public Context context;
    public OnItemClickListener listener;
    public List<Music> items;

    public ShopMusicAdapter(Context context, List<Music> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        Music item = items.get(position);
        holder.tvMusicName.setText(item.getName());
        // Visible only when VIP is off and the track is locked. With VIP on, every badge is hidden
        // whatever isLock says. The track's own isVip is not read.
        holder.tvNone.setVisibility(!CommonUtil.getVip() && item.isLock() ? View.VISIBLE : View.GONE);
        // An int passed to Glide is loaded as a resource id.
        Glide.with(context).load(item.getIcon()).into(holder.ivMusicIcon);
        // Only clCardView takes the click, not the whole row view.
        holder.clCardView.setOnClickListener(v -> {
            if (listener != null) {
                // A null listener makes the card ignore clicks.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_music, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivMusicIcon)
        public ImageView ivMusicIcon;
        @BindView(R.id.tvMusicName)
        public TextView tvMusicName;
        @BindView(R.id.tvNone)
        public TextView tvNone;
        @BindView(R.id.clCardView)
        public ConstraintLayout clCardView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
