/*
 * Shows TreeItem entries as shop cards in a RecyclerView and reports card taps by position through
 * ItemClickListener. Locked trees are greyed out for users who are not VIP. onCreateViewHolder
 * inflates item_shop_tree, and the ViewHolder fills its fields through ButterKnife.
 * onBindViewHolder then fills each card from the item at that position, turning the item's image
 * URL into a bundled mipmap resource id. The adapter reads the caller's list directly, so the
 * caller must notify the adapter after changing it.
 */
package com.sydarex.pwc.hwbj4.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.sydarex.pwc.hwbj4.R;
import com.sydarex.pwc.hwbj4.util.CommonUtil;

import com.sydarex.pwc.hwbj4.bean.TreeItem;
import com.bumptech.glide.Glide;

import java.util.List;

public class ShopTreeAdapter extends RecyclerView.Adapter<ShopTreeAdapter.ViewHolder> {

    public Context context;
    /**
     * Cached once so each bind can pass the package name to the mipmap lookup.
     */
    public ApplicationInfo appInfo;

    public ItemClickListener listener;
    public List<TreeItem> items;

    public ShopTreeAdapter(Context context, List<TreeItem> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        appInfo = context.getApplicationInfo();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (position < 0) {
            return;
        }
        TreeItem item = items.get(position);
        // The locked look applies only when the user is not VIP and the item is locked. A VIP user
        // sees every tree in the normal yellow style, with the tvNone marker hidden.
        if (!CommonUtil.getVip() && item.isLock()) {
            holder.ivGreenBg.setImageResource(R.mipmap.ic_tree_gray_bg);
            holder.tvTreeNameBottom.setTextColor(ContextCompat.getColor(context, R.color.tv_fff));
            holder.tvNone.setVisibility(View.VISIBLE);
        } else {
            holder.ivGreenBg.setImageResource(R.mipmap.ic_tree_yellow_bg);
            holder.tvTreeNameBottom.setTextColor(ContextCompat.getColor(context, R.color.tv_000));
            holder.tvNone.setVisibility(View.GONE);
        }
        holder.tvTreeName.setText(item.getName());
        holder.tvTreeNameBottom.setText(item.getName());
        // The image URL minus its extension and host prefix is the name of a bundled mipmap resource
        String path = item.getImageUrl().replace(".jpg", "").replace(".png", "").replace("http://assets.example/trees/", "");
        // getIdentifier returns 0 when the package has no mipmap with the stripped name, for
        // example when the URL has a different host prefix or extension.
        int resId = context.getResources().getIdentifier(path, "mipmap", appInfo.packageName);
        Glide.with(context).load(resId).into(holder.ivTreeType);
        holder.clCardView.setOnClickListener(v -> {
            if (listener != null) {
                // Reads the holder's position at click time rather than the bound position, so
                // moves made after binding are followed. During removal this can be
                // RecyclerView.NO_POSITION (-1).
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_tree, parent, false));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; a null list would throw here.
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept as a plain View because only its visibility is changed.
         */
        public View tvNone;
        public ImageView ivGreenBg;
        public TextView tvTreeNameBottom;
        public ImageView ivTreeType;
        public TextView tvTreeName;
        public ConstraintLayout clCardView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
