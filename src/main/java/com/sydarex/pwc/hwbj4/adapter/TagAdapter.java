/*
 * Shows TagItem entries as tag cards with a name and a colour swatch, styles each card by
 * selection, and forwards taps through TagClickListener. selectedPositions tracks a single
 * selected position. The constructor starts it at position 0, and setSelectedPosition replaces it.
 * Each bind compares the position with that stored entry and also reads the item's own isSelected
 * flag. setSelectedPosition only updates the map, so the caller must notify the adapter to redraw
 * the cards.
 */
package com.sydarex.pwc.hwbj4.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydarex.pwc.hwbj4.R;

import com.sydarex.pwc.hwbj4.bean.TagItem;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    public Context context;
    public TagClickListener listener;
    public List<TagItem> items;
    /**
     * Maps the selected position to itself, so a lookup can be checked by comparing the returned
     * value with the position.
     */
    public SparseIntArray selectedPositions;

    public TagAdapter(Context context, List<TagItem> items, TagClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        selectedPositions = new SparseIntArray();
        // Position 0 is selected until setSelectedPosition is called.
        selectedPositions.put(0, 0);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (position < 0) {
            return;
        }
        TagItem item = items.get(position);
        holder.tvTagName.setText(item.getName());
        holder.vTagColor.setBackgroundResource(item.getColorRes());
        // The default of -1 can never equal a real position. A default of 0 would falsely match
        // position 0. Example: after setSelectedPosition(3), position 3 returns 3 and matches,
        // while position 2 returns -1.
        if (selectedPositions.get(position, -1) == position) {
            holder.clTagView.setBackgroundResource(R.mipmap.ic_item_tag_bg_s);
        } else {
            holder.clTagView.setBackgroundResource(R.mipmap.ic_item_tag_bg_n);
        }
        // A selected item gets a white swatch and white text. An unselected item gets its own
        // colour resource and grey text. The background set in this branch is the one the card
        // keeps.
        if (item.isSelected()) {
            holder.clTagView.setBackgroundResource(R.mipmap.ic_item_tag_bg_s);
            holder.vTagColor.setBackgroundResource(R.drawable.shape_bg_round_tag_white);
            holder.tvTagName.setTextColor(ContextCompat.getColor(context, R.color.tv_fff));
        } else {
            holder.clTagView.setBackgroundResource(R.mipmap.ic_item_tag_bg_n);
            holder.vTagColor.setBackgroundResource(item.getColorRes());
            holder.tvTagName.setTextColor(ContextCompat.getColor(context, R.color.tv_B2B2B2));
        }
        holder.clTagView.setOnClickListener(v -> {
            if (listener != null) {
                // Uses the position at click time, which may be NO_POSITION (-1) while the holder
                // is being removed.
                listener.onTagClick(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public TagAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tag_card, parent, false));
    }

    public void setSelectedPosition(int position) {
        // Clearing first keeps at most one selected entry in the map.
        selectedPositions.clear();
        selectedPositions.put(position, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTagName)
        public TextView tvTagName;
        @BindView(R.id.vTagColor)
        public View vTagColor;
        @BindView(R.id.clTagView)
        public ConstraintLayout clTagView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface TagClickListener {
        void onTagClick(int position);
    }
}
