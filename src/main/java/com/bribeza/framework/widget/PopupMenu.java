/*
 * Shows a popup list of rows in a dialog, placed next to an anchor view. setMenuItems inflates one
 * row per item and adds a row, with dividers between rows, for each item that has a non-empty
 * title. setAnchorView records the anchor's bottom-left point, and onStart measures the list and
 * places the window from that point. A click reports the row's itemId to the listener and
 * dismisses the menu, while the touch listener and a delayed runnable keep the selected row
 * highlighted. The anchor is read in onStart, so setAnchorView belongs before show; otherwise the
 * point stays (0, 0).
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.framework.NamedHandler;
import com.bribeza.music.gp.R;

import java.util.ArrayList;
import java.util.List;

public final class PopupMenu extends ContextMenuDialog implements View.OnClickListener, View.OnTouchListener {
    private RelativeLayout contentContainer;
    private Handler handler;
    private Runnable selectRunnable;
    /**
     * Window coordinates of the anchor's bottom-left corner. For example, an anchor at (600, 300)
     * with height 80 gives (600, 380).
     */
    private Point anchorPoint = new Point(0, 0);
    /**
     * One inflated row per entry of the array given to setMenuItems, at the same index, including
     * rows for items that are skipped.
     */
    private List menuItemViews = new ArrayList();
    private OnItemClickListener itemClickListener;
    private LinearLayout menuLayout;
    /**
     * The highlighted row: set from a checked item or from the last clicked row.
     */
    View selectedView;

    public PopupMenu(Context context) {
        super(context);
        this.menuLayout = new LinearLayout(context);
        this.handler = new NamedHandler(getClass().getName() + "76");
        // 1 is LinearLayout.VERTICAL; the -2 values below are WRAP_CONTENT.
        this.menuLayout.setOrientation(1);
        // Restores the highlight on selectedView after a touch ends; onTouch posts it on
        // ACTION_UP.
        this.selectRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                if (PopupMenu.this.selectedView != null) {
                    PopupMenu.this.selectedView.setSelected(true);
                }
            }
        };
        getContentContainer().addView(this.menuLayout, new LinearLayout.LayoutParams(-2, -2));
        setContentView(getContentContainer(), new FrameLayout.LayoutParams(-2, -2));
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.popupmenu_anim);
    }

    /**
     * Created lazily so the constructor can fill it before calling setContentView.
     */
    private RelativeLayout getContentContainer() {
        if (this.contentContainer == null) {
            this.contentContainer = new RelativeLayout(getContext());
        }
        return this.contentContainer;
    }

    public final void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public final void setAnchorView(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int i = location[0];
        int i2 = location[1];
        this.anchorPoint.x = i;
        this.anchorPoint.y = i2 + view.getHeight();
    }

    /**
     * Replaces all rows; a null array leaves the menu empty.
     */
    public final void setMenuItems(PopupMenuItem... popupMenuItemArr) {
        this.menuItemViews.clear();
        this.menuLayout.removeAllViews();
        if (popupMenuItemArr != null) {
            int length = popupMenuItemArr.length;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int i = 0;
            for (int i2 = 0; i2 < length; i2++) {
                this.menuItemViews.add(inflater.inflate(R.layout.popupmenu_item, this.menuLayout, false));
            }
            for (int i3 = 0; i3 < length; i3++) {
                // Null items and items with blank titles get neither a row nor a divider.
                if (popupMenuItemArr[i3] != null && !TextUtils.isEmpty(popupMenuItemArr[i3].title)) {
                    // A divider precedes every shown row except the one at index 0. The colour is
                    // a raw ARGB int.
                    if (i3 != 0) {
                        View view = new View(getContext());
                        view.setBackgroundColor(352321535);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, getContext().getResources().getDimensionPixelSize(R.dimen.popupmenu_divider_height));
                        this.menuLayout.addView(view, layoutParams);
                    }
                    View view2 = (View) this.menuItemViews.get(i3);
                    TextView textView = (TextView) view2.findViewById(R.id.text);
                    GradientImageView gradientImageView = (GradientImageView) view2.findViewById(R.id.icon);
                    ImageView imageView = (ImageView) view2.findViewById(R.id.red_dot);
                    // A checked item becomes selectedView; if several are checked, the last one is
                    // kept.
                    if (popupMenuItemArr[i3].checked) {
                        view2.setSelected(true);
                        this.selectedView = view2;
                    }
                    // The tag carries itemId through to onClick.
                    view2.setTag(Integer.valueOf(popupMenuItemArr[i3].itemId));
                    view2.setOnClickListener(this);
                    view2.setOnTouchListener(this);
                    if (!com.bribeza.base.util.StringUtils.isEmpty(popupMenuItemArr[i3].title)) {
                        textView.setText(popupMenuItemArr[i3].title);
                    }
                    if (popupMenuItemArr[i3].iconRes != 0) {
                        gradientImageView.setImageResource(popupMenuItemArr[i3].iconRes);
                        gradientImageView.setVisibility(View.VISIBLE);
                        if (popupMenuItemArr[i3].hasExtra) {
                            gradientImageView.setColors(popupMenuItemArr[i3].extraX, popupMenuItemArr[i3].extraY);
                        }
                    } else {
                        gradientImageView.setVisibility(View.GONE);
                    }
                    if (popupMenuItemArr[i3].hasRedDot) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
                    int width = windowManager.getDefaultDisplay().getWidth();
                    int height = windowManager.getDefaultDisplay().getHeight();
                    // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so each row is measured within the
                    // display size; i keeps the widest width.
                    view2.measure(View.MeasureSpec.makeMeasureSpec(width, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(height, Integer.MIN_VALUE));
                    i = Math.max(i, view2.getMeasuredWidth());
                    this.menuLayout.addView(view2);
                }
            }
        }
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // On press, the old highlight is cleared when a different row is touched.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.selectedView != null && this.selectedView != view) {
            this.selectedView.setSelected(false);
        }
        // On release, selectedView is re-selected 100 ms later; by then onClick may have set it to
        // the released row. Returning false lets the click still fire.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.handler.postDelayed(this.selectRunnable, 100L);
            return false;
        }
        return false;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        this.menuLayout.measure(View.MeasureSpec.makeMeasureSpec(width, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(height, Integer.MIN_VALUE));
        int measuredWidth = this.menuLayout.getMeasuredWidth();
        int measuredHeight = this.menuLayout.getMeasuredHeight();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The menu's right edge sits at the anchor's x, and y becomes relative to below the status
        // bar. Example: anchor (600, 380), menu 250x400 and status bar 50 give x 350 and y 330;
        // with display height 700, 330 + 400 > 700, so y becomes 300.
        attributes.x = this.anchorPoint.x - measuredWidth;
        attributes.y = this.anchorPoint.y - ScreenUtil.getStatusBarHeight(AppContext.context);
        // 51 is Gravity.TOP | Gravity.LEFT, so x and y are offsets from the top-left corner.
        attributes.gravity = 51;
        if (attributes.y + measuredHeight > height) {
            attributes.y = height - measuredHeight;
        }
    }

    @Override
    protected final void onStop() {
        if (this.itemClickListener != null) {
            OnItemClickListener onItemClickListener = this.itemClickListener;
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Stored so the delayed re-select targets the clicked row. The listener gets the itemId
        // from the tag, then the menu closes.
        this.selectedView = view;
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(((Integer) view.getTag()).intValue());
        }
        dismiss();
    }
}
