/*
 * Binds saved focus settings to rows. The caller owns the list, which FocusSettingActivity passes
 * as a live Realm query. The tag colour comes from the tag name's index in Constants.TAG_NAME. A
 * row click reports its position to the listener twice, first as onPositionSelected and then as
 * onGroupClick.
 */
package com.sydarex.pwc.hwbj4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydarex.pwc.hwbj4.R;
import com.sydarex.pwc.hwbj4.bean.FocusSettingBean;
import com.sydarex.pwc.hwbj4.util.Constants;

import java.util.Arrays;
import java.util.List;

/**
 * The saved focus groups: tree, tag, music and minutes of each.
 */
public class MyGroupAdapter extends RecyclerView.Adapter<MyGroupAdapter.ViewHolder> {

    public Context context;
    public GroupListener listener;
    public List<FocusSettingBean> items;

    public MyGroupAdapter(Context context, List<FocusSettingBean> items, GroupListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        FocusSettingBean item = items.get(position);
        // An unknown tag name gives -1, which Math.max turns into 0, so the first colour is used
        // instead of failing.
        int tagIndex = Arrays.asList(Constants.TAG_NAME).indexOf(item.getTagName());
        holder.vTagColor.setBackgroundResource(Constants.TAG_COLOR[Math.max(tagIndex, 0)]);
        // group_format takes tree, tag and music in that order. group_time takes the minutes as a
        // string.
        holder.tvGroupName.setText(context.getString(R.string.group_format, item.getTreeName(), item.getTagName(), item.getMusic()));
        holder.tvGroupTime.setText(context.getString(R.string.group_time, String.valueOf(item.getSettingTime())));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens, not taken from binding, so it
                // follows rows that moved since.
                listener.onPositionSelected(holder.getAdapterPosition());
                listener.onGroupClick(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_group, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.vTagColor)
        public View vTagColor;
        @BindView(R.id.tvGroupName)
        public TextView tvGroupName;
        @BindView(R.id.tvGroupTime)
        public TextView tvGroupTime;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface GroupListener {
        void onPositionSelected(int position);

        void onGroupClick(int index);
    }
}
