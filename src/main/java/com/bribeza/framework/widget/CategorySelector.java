/*
 * Horizontal strip that lays a list of items out as a grid of tappable labels, with at most one
 * selected and an optional toggle that collapses the grid. setItems builds the rows. When there is
 * more than one row, it also adds a MultistateButton whose state animates the scale property, and
 * setScale turns that into the rows container's height as a fraction of the height measured at
 * first draw. Selecting a label restyles it, calls the ResultCallback and posts a
 * CategorySelectedEvent carrying the group from bindGroup. setItems must run before selectItem or
 * anything else that reads items.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.tool.android.AppContext;
import com.tool.theme.ThemeManager;
import com.tool.theme.ThemeName;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.ChartCategory;
import com.bribeza.music.model.chart.ListKind;
import com.bribeza.music.network.event.ModeBindEvent;
import com.bribeza.music.network.event.CategorySelectedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录选择
 */
public class CategorySelector extends LinearLayout {

    private int normalTextColor;
    private int dividerColor;
    private int selectedTextColor;
    private int selectedBackgroundColor;
    /**
     * -1 means nothing is selected; otherwise it is an index into both items and itemViews.
     */
    private int selected = -1;
    private List items;
    private ResultCallback listener;
    private int columns;
    private Context context;
    private ArrayList itemViews;
    private ArrayList dividers;
    LinearLayout rowsContainer;
    private float scale;
    /**
     * Height of the rows container at its first pre-draw, used as the full-size reference in
     * setScale.
     */
    int fullHeight;
    private ChartCategory option;
    private ListKind group;

    public CategorySelector(Context context, int normalTextColor,
                            int dividerColor, int selectedTextColor) {
        super(context);
        this.context = context;
        int p = ScreenUtil.dpToPx(8.0F);
        setOrientation(HORIZONTAL);
        setPadding(p, p / 2, p, p / 2);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // One column per 90 dp of screen width, e.g. a 1080 px screen at density 3.0 is 360 dp and
        // gets 4 columns.
        this.columns = (int) (metrics.widthPixels / metrics.density) / 90;
        this.normalTextColor = normalTextColor;
        this.dividerColor = dividerColor;
        this.selectedTextColor = selectedTextColor;
        // Color 0 is fully transparent, so a selected label changes only its text color until a
        // background color is set.
        this.selectedBackgroundColor = 0;
    }

    /**
     * group is also sent later with each CategorySelectedEvent.
     */
    public final void bindGroup(ListKind group, ChartCategory option) {
        this.group = group;
        this.option = option;

        EventBusHelper.postEvent(new ModeBindEvent(this.group, this.option));
    }

    public final void setItems(List i) {
        // Clears the selection and every view from a previous call, so the list can be replaced at
        // any time.
        selected = -1;
        removeAllViews();
        if (itemViews != null) {
            itemViews.clear();
            itemViews = null;
        }
        if (dividers != null) {
            dividers.clear();
            dividers = null;
        }
        this.items = i;
        Context context = getContext();
        rowsContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams scrollParams = new LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollParams.weight = 1;
        rowsContainer.setLayoutParams(scrollParams);
        rowsContainer.setOrientation(LinearLayout.VERTICAL);
        int itemCount = items.size();
        itemViews = new ArrayList(itemCount);
        dividers = new ArrayList();
        // Example: 10 items in 4 columns give ceil(2.5) = 3 rows, the last holding items 8 and 9
        // plus two empty cells.
        int rows = (int) Math.ceil((float) itemCount / (float) columns);
        LinearLayout row;
        LinearLayout.LayoutParams rowParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 gives each cell, filled or empty, an equal share of the row's
        // remaining width.
        LinearLayout.LayoutParams textParams = new LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.weight = 1;
        textParams.gravity = Gravity.CENTER;
        int p = ScreenUtil.dpToPx(4.0F);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ScreenUtil.dpToPx(1.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        dividerParams.setMargins(0, ScreenUtil.dpToPx(6.0F), 0,
                ScreenUtil.dpToPx(6.0F));
        for (int j = 0; j < rows; j++) {
            row = new LinearLayout(context);
            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < columns; column++) {
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                text.setLayoutParams(textParams);
                text.setTextSize(12);
                styleNormal(text);
                text.setPadding(0, p, 0, p);
                row.addView(text);
                // Row-major index, e.g. row 2, column 1 with 4 columns is item 1 + 4 * 2 = 9.
                final int index = column + columns * j;
                if (index < itemCount) {
                    Object item = items.get(index);
                    text.setText(item.toString());
                    text.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            setSelectedIndex(index);
                        }
                    });
                    // Items are added in increasing index order, so positions in itemViews match
                    // item indexes.
                    itemViews.add(index, text);
                    // A divider follows each label except the last item and the last column, e.g.
                    // with 4 columns and 10 items, items 3, 7 and 9 get none.
                    if (index != itemCount - 1 && column != columns - 1) {
                        View v = new View(getContext());
                        v.setLayoutParams(dividerParams);
                        v.setBackgroundColor(dividerColor);
                        row.addView(v);
                        dividers.add(v);
                    }
                }
            }
            rowsContainer.addView(row);
        }
        addView(rowsContainer);
        // A single row needs no collapse toggle, so the button and the height tracking are set up
        // only for two or more rows.
        if (rows > 1) {
            MultistateButton multistateBtn = new MultistateButton(getContext());
            LinearLayout.LayoutParams multistateBtnParams = new LayoutParams(
                    ScreenUtil.dpToPx(30.0F), ScreenUtil.dpToPx(24.0F));
            multistateBtnParams.gravity = Gravity.TOP;
            multistateBtn.setLayoutParams(multistateBtnParams);
            multistateBtn.setBackgroundResource(R.drawable.palyer_btn_pressed_selector);

            AppContext.checkInitialized();
            ThemeManager themeManager = ThemeManager.getInstance();
            // The white theme gets white arrows and any other theme orange ones; state 1 shows the
            // up arrow and state 2 the down arrow.
            if (themeManager.getCurrentTheme().getName().equals(ThemeName.white.toString())) {
                multistateBtn.setStates(R.drawable.menu_arrow_up_white, 1, R.drawable.menu_arrow_down_white, 2);
            } else {
                multistateBtn.setStates(R.drawable.menu_arrow_up_orange, 1, R.drawable.menu_arrow_down_orange, 2);
            }
            int p2 = ScreenUtil.dpToPx(4.0F);
            multistateBtn.setPadding(p2, p2 / 2, p2, p2 / 2);
            multistateBtn.setStateListener(new OnIndexListener() {
                @Override
                public final void onIndex(int state) {
                    // state 2 collapses the rows down to a single one
                    if (state == 2) {
                        // ObjectAnimator reaches the "scale" property through setScale and
                        // getScale. With 3 rows the target is 1/3, so the height ends at
                        // fullHeight / 3.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(CategorySelector.this, "scale",
                                new float[]{1.0f / (float) rowsContainer.getChildCount()});
                        animator.setDuration(200);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(CategorySelector.this, "scale",
                                new float[]{1});
                        animator.setDuration(200);
                        animator.start();
                    }
                }
            });
            addView(multistateBtn);
            // On the first pre-draw the listener removes itself, records the full measured height
            // and pins the height to it at once with a zero-length animation. Returning false
            // cancels that drawing pass.
            rowsContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public final boolean onPreDraw() {
                    rowsContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    fullHeight = rowsContainer.getMeasuredHeight();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(CategorySelector.this, "scale", new float[]{1});
                    animator.setDuration(0);
                    animator.start();
                    return false;
                }
            });
        }
    }

    /**
     * 选择指定Object
     */
    public final void selectItem(Object item) {
        List list = items;
        int index = 0;
        int itemCount = items.size();
        // Linear search by equals; when nothing matches, the first item is selected.
        while (index < itemCount) {
            if (items.get(index).equals(item)) {
                break;
            }
            index++;
        }
        if (index == itemCount) {
            index = 0;
        }
        setSelectedIndex(index);
        return;
    }

    /**
     * 设置selected Index
     */
    final void setSelectedIndex(int index) {
        // Choosing the index already selected does nothing, so no callback or event is repeated.
        if (selected != index) {
            if (selected != -1) {
                styleNormal((TextView) itemViews.get(selected));
            }
            selected = index;
            // CategorySelectedEvent is posted only when a listener is set.
            if (listener != null) {
                // The callback gets the item before the event is posted, and the new label is
                // styled after both.
                listener.onResult(items.get(selected));

                EventBusHelper.postEvent(new CategorySelectedEvent(group, selected,
                        items.get(selected)));
            }
            styleSelected(selected);
        }
    }

    private void styleSelected(int index) {
        TextView text = (TextView) itemViews.get(index);
        text.setTextColor(selectedTextColor);
        text.setBackgroundColor(selectedBackgroundColor);
    }

    private void styleNormal(TextView text) {
        text.setTextColor(normalTextColor);
        // Resource 0 removes any background, undoing the color styleSelected set.
        text.setBackgroundResource(0);
    }

    public void setScale(float s) {
        scale = s;
        // Example: fullHeight 300 at scale 0.5 sets the container height to 150 px and requests a
        // new layout.
        int h = (int) (float) (fullHeight * scale);
        rowsContainer.getLayoutParams().height = h;
        rowsContainer.requestLayout();
    }

    public float getScale() {
        return scale;
    }

    /**
     * 设置监听者
     */
    public final void setListener(ResultCallback listener) {
        this.listener = listener;
        // A listener set after a selection already exists is told about it at once.
        if (this.selected != -1) {
            this.listener.onResult(items.get(this.selected));
        }
    }

    /**
     * 设置selected TextColor
     */
    public final void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        // Recolors the current selection immediately; the other labels keep their normal colors.
        if (selected != -1) {
            styleSelected(selected);
        }
    }
}
