/*
 * Lists apps as rows with an icon, a name and a check mark, and toggles whether each package is
 * stored through WhiteListHelper. A tap from a non-VIP user opens VipCenterActivity for a result
 * instead of toggling. Icons come from installedApps, which is read once in the constructor with
 * Utils.getAllApps and indexed by the same position as whiteListItems. Each check mark is re-read
 * from WhiteListHelper on every bind. After a toggle, notifyDataSetChanged rebinds all rows so the
 * marks match the stored state.
 */
package com.sydarex.pwc.hwbj4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydarex.pwc.hwbj4.R;
import com.sydarex.pwc.hwbj4.VipCenterActivity;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.Constants;
import com.sydarex.pwc.hwbj4.util.Utils;

import app.core.data.local.dao.WhiteListHelper;
import app.core.data.local.model.AppItem;

import java.util.List;

public class WhiteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * Read once when the adapter is built; apps installed or removed later are not reflected.
     */
    public List<PackageInfo> installedApps;
    public List<AppItem> whiteListItems;
    public PackageManager packageManager;
    public WhiteListChangeListener listener;

    public WhiteListAdapter(Activity activity, List<AppItem> whiteListItems, WhiteListChangeListener listener) {
        this.activity = activity;
        this.whiteListItems = whiteListItems;
        this.listener = listener;
        packageManager = activity.getPackageManager();
        installedApps = Utils.getAllApps(this.activity);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are shown.
        return whiteListItems == null ? 0 : whiteListItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < 0) {
            return;
        }
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // The icon comes from installedApps at the same index as the row. That list needs at
            // least as many entries as whiteListItems, or get throws IndexOutOfBoundsException.
            itemHolder.ivImg.setImageDrawable(packageManager.getApplicationIcon(installedApps.get(position).applicationInfo));
            itemHolder.tvName.setText(whiteListItems.get(position).getAppName());
            // A stored count above zero means the package is already on the list, so the row shows
            // the checked image.
            if (WhiteListHelper.getWhiteListCount(whiteListItems.get(position).getPackageName()) > 0) {
                itemHolder.ivCheck.setImageResource(R.mipmap.ic_check_on);
            } else {
                itemHolder.ivCheck.setImageResource(R.mipmap.ic_check_off);
            }
            // The lambda captures the position from bind time. Because every toggle calls
            // notifyDataSetChanged, all rows are rebound and capture fresh positions.
            itemHolder.itemView.setOnClickListener(v -> {
                if (!CommonUtil.getVip()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("is_main", "no");
                    bundle.putInt("enter_type", Constants.white_list);
                    intent.putExtras(bundle);
                    intent.setClass(activity, VipCenterActivity.class);
                    // Request code 1007 lets the activity recognise the return from the VIP screen
                    // in its result callback. Nothing is toggled on this path.
                    activity.startActivityForResult(intent, 1007);
                    return;
                }
                if (WhiteListHelper.getWhiteListCount(whiteListItems.get(position).getPackageName()) > 0) {
                    WhiteListHelper.deleteWhiteListApp(whiteListItems.get(position).getPackageName());
                } else {
                    // The listener is called only after an app is added, not after one is deleted.
                    WhiteListHelper.addWhiteListApp(whiteListItems.get(position));
                    listener.onChanged();
                }
                // Rebinds every row so each check mark re-reads the stored state.
                notifyDataSetChanged();
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_item_white_list, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never reuses a holder across rows.
        // onCreateViewHolder ignores the type and inflates the same layout every time.
        return position;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_img)
        public ImageView ivImg;
        @BindView(R.id.tv_app_name)
        public TextView tvName;
        @BindView(R.id.iv_check)
        public ImageView ivCheck;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface WhiteListChangeListener {
        void onChanged();
    }
}
