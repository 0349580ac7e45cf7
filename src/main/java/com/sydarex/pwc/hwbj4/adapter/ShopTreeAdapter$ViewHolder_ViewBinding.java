/*
 * Binds the six view fields of ShopTreeAdapter.ViewHolder to children of an inflated item layout,
 * and clears them again in unbind. The constructor looks up each id in the source view and stops
 * with an error if a view is missing or has the wrong type. unbind works only once, because it
 * throws when the target is already cleared.
 */
package com.sydarex.pwc.hwbj4.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydarex.pwc.hwbj4.R;

public class ShopTreeAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null marks that the bindings were already cleared.
   */
  public ShopTreeAdapter.ViewHolder target;

  @UiThread
  public ShopTreeAdapter$ViewHolder_ViewBinding(ShopTreeAdapter.ViewHolder target, View source) {
    this.target = target;

    // tvNone is declared as a plain View, so it is looked up without a type cast.
    target.tvNone = Utils.findRequiredView(source, R.id.tvNone, "field 'tvNone'");
    target.ivGreenBg = Utils.findRequiredViewAsType(source, R.id.ivGreenBg, "field 'ivGreenBg'", ImageView.class);
    target.tvTreeNameBottom = Utils.findRequiredViewAsType(source, R.id.tvTreeNameBottom, "field 'tvTreeNameBottom'", TextView.class);
    target.ivTreeType = Utils.findRequiredViewAsType(source, R.id.ivTreeType, "field 'ivTreeType'", ImageView.class);
    target.tvTreeName = Utils.findRequiredViewAsType(source, R.id.tvTreeName, "field 'tvTreeName'", TextView.class);
    target.clCardView = Utils.findRequiredViewAsType(source, R.id.clCardView, "field 'clCardView'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopTreeAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields makes any second unbind call throw instead of
    // running silently.
    this.target = null;

    target.tvNone = null;
    target.ivGreenBg = null;
    target.tvTreeNameBottom = null;
    target.ivTreeType = null;
    target.tvTreeName = null;
    target.clCardView = null;
  }
}
