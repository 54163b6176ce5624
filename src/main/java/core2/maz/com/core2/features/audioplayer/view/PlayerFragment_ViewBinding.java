/*
 * Looks up the player screen's views inside a source view, stores them in the fragment's fields
 * and wires two click targets to open or close the bottom sheet. Every lookup is required, so a
 * missing or wrongly typed view fails right here in the constructor rather than later. The small
 * player view and the collapse icon both call toggleBottomSheet. unbind must run once, after
 * construction, to drop every view reference and listener.
 */
package core2.maz.com.core2.features.audioplayer.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;

public class PlayerFragment_ViewBinding implements Unbinder {
  private PlayerFragment target;

  /**
   * Kept only so unbind can detach the listeners set on these two views.
   */
  private View cpvsPlayerSmallView;

  private View ivCollapseView;

  public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
    this.target = target;

    target.bottomWrapper = Utils.findRequiredViewAsType(source, R.id.bottom_wrapper, "field 'bottomWrapper'", FrameLayout.class);
    target.clCanvas = Utils.findRequiredViewAsType(source, R.id.clCanvas, "field 'clCanvas'", CoordinatorLayout.class);
    target.cpvsPlayerLarge = Utils.findRequiredViewAsType(source, R.id.cpvsPlayerLarge, "field 'cpvsPlayerLarge'", CustomPlayerViewLarge.class);
    View view;
    // One lookup serves both the field and the click handler, which is why the description names
    // both for the error message.
    view = Utils.findRequiredView(source, R.id.cpvsPlayerSmall, "field 'cpvsPlayerSmall' and method 'toggleBottomSheet'");
    target.cpvsPlayerSmall = Utils.castView(view, R.id.cpvsPlayerSmall, "field 'cpvsPlayerSmall'", CustomPlayerViewSmall.class);
    cpvsPlayerSmallView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap toggles the sheet once
    // rather than opening and closing it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleBottomSheet();
      }
    });
    target.ivTranslate = Utils.findRequiredViewAsType(source, R.id.ivTranslate, "field 'ivTranslate'", MazImageView.class);
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", RelativeLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeLayout.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnCLose, "field 'btnClose'", Button.class);
    // This view is bound only to a listener, not to a fragment field, so the binding's own
    // reference is the only one.
    view = Utils.findRequiredView(source, R.id.ivCollapse, "method 'toggleBottomSheet'");
    ivCollapseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleBottomSheet();
      }
    });
  }

  @Override
  public void unbind() {
    PlayerFragment target = this.target;
    // The target is nulled just below, so a second call always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomWrapper = null;
    target.clCanvas = null;
    target.cpvsPlayerLarge = null;
    target.cpvsPlayerSmall = null;
    target.ivTranslate = null;
    target.bottomSheet = null;
    target.swipeLayout = null;
    target.btnClose = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // captured target.
    cpvsPlayerSmallView.setOnClickListener(null);
    cpvsPlayerSmallView = null;
    ivCollapseView.setOnClickListener(null);
    ivCollapseView = null;
  }
}
