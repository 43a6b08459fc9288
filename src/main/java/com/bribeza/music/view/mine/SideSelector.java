/*
 * A custom view that the fragment wires up with attachListView, setAdapter and
 * setSelectorListener. Both onDraw and onTouchEvent read the indexer's sections again each time,
 * so new sections show on the next draw or touch. Drawing splits the height evenly by section
 * count. A touch maps the finger's height into the same slots, moves the list with setSelection
 * and then tells the listener.
 */
package com.bribeza.music.view.mine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The A–Z index beside a song list. It draws the adapter's sections top to bottom; touching or
 * dragging over one scrolls the attached list to that section's first row.
 */
public class SideSelector extends View {

    /**
     * Told each time a touch selects a section.
     */
    public interface SelectorListener {
        void onSectionSelected(int section);
    }

    /**
     * Until a list is attached, touches are not consumed.
     */
    private ListView listView;
    private SectionIndexer indexer;
    private SelectorListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideSelector(Context context) {
        this(context, null);
    }

    public SideSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 sp, turned into pixels with the screen's text scale, so it follows the user's font
        // size.
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public final void attachListView(ListView listView) {
        this.listView = listView;
    }

    public final void setAdapter(SectionIndexer indexer) {
        this.indexer = indexer;
        // Redraws because the letters come from the new indexer.
        invalidate();
    }

    public final void setSelectorListener(SelectorListener listener) {
        this.listener = listener;
    }

    public final void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private Object[] sections() {
        Object[] sections = indexer != null ? indexer.getSections() : null;
        // Never null, so callers only test the length.
        return sections != null ? sections : new Object[0];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        // Each section gets an equal slot; a 520 px view with 26 sections, for example, gives 20
        // px slots.
        float step = (float) getHeight() / sections.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < sections.length; i++) {
            // The baseline sits at the slot top plus half of (slot + text size): with 20 px slots
            // and 22 px text, the first letter's baseline is at 21 px, roughly centring it.
            canvas.drawText(String.valueOf(sections[i]), x, step * i + (step + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        // Returning false lets the touch pass on when there is nothing to jump to.
        if (sections.length == 0 || listView == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The touch height picks the section, clamped to the first and the last one.
            int section = (int) (event.getY() / getHeight() * sections.length);
            // For example, y = 130 in a 520 px view with 26 sections gives 6; a finger dragged
            // above or below the view ends at 0 or 25.
            section = Math.max(0, Math.min(sections.length - 1, section));
            // The indexer's section-to-position mapping picks the row.
            listView.setSelection(indexer.getPositionForSection(section));
            if (listener != null) {
                listener.onSectionSelected(section);
            }
        }
        // Consuming ACTION_DOWN keeps the later MOVE events coming, so dragging keeps scrolling
        // the list.
        return true;
    }
}
