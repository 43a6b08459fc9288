/*
 * Records opened row positions in a set and moves each row's front view by translation, showing or
 * hiding its back view. openItem asks the listener for a direction, shifts the row if it is on
 * screen and then notifies. closeOpenedItems resets every recorded row still in view. Item clicks,
 * adapter changes and back-view clicks are forwarded to the SwipeBaseAdapter listener, and with no
 * listener they are skipped.
 */
package com.renvania.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bribeza.music.gp.R;

import java.util.HashSet;

/**
 * A list whose rows hold a front view (R.id.swipelist_frontview) over a back view
 * (R.id.swipelist_backview). Opening a row slides its front view aside so that only the offset of
 * that side stays in sight, and shows the back view.
 */
public class SwipeListView extends ListView {
    private SwipeBaseAdapter swipeListener;
    private float leftOffset;
    private float rightOffset;
    /**
     * Holds adapter positions, not child indexes. An open row that scrolled away stays recorded
     * until closeOpenedItems runs.
     */
    private final HashSet<Integer> opened = new HashSet<Integer>();

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (swipeListener != null) {
                    swipeListener.onFrontViewClicked(position);
                }
            }
        });
        // A row moving to the scrap heap is reset to closed, so a recycled view never shows an
        // open state for another position.
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                show(view, false, 0);
            }
        });
    }

    public void setSwipeListener(SwipeBaseAdapter listener) {
        swipeListener = listener;
    }

    public void setLeftOffset(float offset) {
        leftOffset = offset;
    }

    public void setRightOffset(float offset) {
        rightOffset = offset;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter == null) {
            return;
        }
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (swipeListener != null) {
                    swipeListener.onListChanged();
                }
            }
        });
    }

    public void openItem(int position) {
        int mode = swipeListener == null ? -1 : swipeListener.onChangeSwipeMode(position);
        boolean toRight = mode == 2;
        opened.add(position);
        // Child indexes count from the first visible row: position 12 with row 10 at the top is
        // child 2. Rows off screen give null.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            // With width 1080 and rightOffset 200 the front view moves 880 px right, leaving its
            // left 200 px in view. Opening left with leftOffset 200 moves it -880 px.
            show(row, true, toRight ? getWidth() - rightOffset : -(getWidth() - leftOffset));
        }
        if (swipeListener != null) {
            swipeListener.onOpened(position, toRight);
        }
    }

    public void closeOpenedItems() {
        for (int position : opened) {
            View row = getChildAt(position - getFirstVisiblePosition());
            if (row != null) {
                show(row, false, 0);
            }
        }
        opened.clear();
    }

    /**
     * Called by a row's back view when it is clicked.
     */
    public void onClickBackView(int position) {
        if (swipeListener != null) {
            swipeListener.onBackViewClicked(position);
        }
    }

    /**
     * A missing front or back view is skipped. INVISIBLE keeps the back view's layout space.
     */
    private static void show(View row, boolean open, float shift) {
        View front = row.findViewById(R.id.swipelist_frontview);
        View back = row.findViewById(R.id.swipelist_backview);
        if (front != null) {
            front.setTranslationX(shift);
        }
        if (back != null) {
            back.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
