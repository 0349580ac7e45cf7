/*
 * Shows TreeItem entries as selectable tree cards, each with a name, a bundled image, a lock badge
 * and a dimming mask, and forwards taps through TreeClickListener. The image is resolved by
 * stripping the item's URL down to a mipmap name and loading that resource id with Glide.
 * selectedPositions holds one selected position, starting at 0. The selected card hides its mask,
 * and every other card shows it. The lock badge appears only for locked items when the user is not
 * VIP. setSelectedPosition does not refresh views, so the caller must notify the adapter
 * afterwards.
 */
package com.sydarex.pwc.hwbj4.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.SparseIntArray;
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

import com.sydarex.pwc.hwbj4.R;
import com.sydarex.pwc.hwbj4.util.CommonUtil;

import com.sydarex.pwc.hwbj4.bean.TreeItem;
import com.bumptech.glide.Glide;

import java.util.List;

public class TreeAdapter extends RecyclerView.Adapter<TreeAdapter.ViewHolder> {

    public Context context;
    public ApplicationInfo appInfo;
    public TreeClickListener listener;
    public List<TreeItem> items;
    /**
     * Maps the selected position to itself; bind checks whether the stored value equals the
     * position.
     */
    public SparseIntArray selectedPositions;

    public TreeAdapter(Context context, List<TreeItem> items, TreeClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        selectedPositions = new SparseIntArray();
        // Position 0 starts selected, so the first card is shown without its mask.
        selectedPositions.put(0, 0);
        appInfo = context.getApplicationInfo();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (position < 0) {
            return;
        }
        TreeItem item = items.get(position);
        holder.tvTreeName.setText(item.getName());
        // The image URL minus its extension and host prefix is the name of a bundled mipmap resource
        String path = item.getImageUrl().replace(".jpg", "").replace(".png", "").replace("http://assets.example/trees/", "");
        // getIdentifier returns 0 when no mipmap of that name exists in the app package, for
        // example when the URL uses another host prefix.
        int resId = context.getResources().getIdentifier(path, "mipmap", appInfo.packageName);
        Glide.with(context).load(resId).into(holder.ivTreeType);
        // The default of -1 matches no valid position, so only the stored one hides its mask.
        // Example: with 2 selected, position 2 gets GONE and position 0 gets VISIBLE.
        if (selectedPositions.get(position, -1) == position) {
            holder.viewMast.setVisibility(View.GONE);
        } else {
            holder.viewMast.setVisibility(View.VISIBLE);
        }
        // VIP status overrides the lock, so VIP users never see the badge.
        if (item.isLock() && !CommonUtil.getVip()) {
            holder.ivLock.setVisibility(View.VISIBLE);
        } else {
            holder.ivLock.setVisibility(View.GONE);
        }
        holder.clCardView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time and can be NO_POSITION (-1) during removal,
                // so listeners should check it.
                listener.onTreeClick(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tree_card, parent, false));
    }

    public void setSelectedPosition(int position) {
        // Clearing first ensures that exactly one position is selected afterwards.
        selectedPositions.clear();
        selectedPositions.put(position, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTreeName)
        public TextView tvTreeName;
        @BindView(R.id.ivTreeType)
        public ImageView ivTreeType;
        @BindView(R.id.viewMast)
        public View viewMast;
        @BindView(R.id.ivLock)
        public ImageView ivLock;
        @BindView(R.id.clCardView)
        public ConstraintLayout clCardView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface TreeClickListener {
        void onTreeClick(int position);
    }
}
