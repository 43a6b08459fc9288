/*
 * Draws one circle per page of a bound ViewPager, along a horizontal or vertical axis, and moves a
 * filled circle to show the current page. bindViewPager registers this view as the pager's
 * page-change listener. The scroll callbacks then store currentPage, pageOffset and scrollPage;
 * onDraw turns these into positions, and touch handling reads them to change pages. A touch either
 * fake-drags the pager after moving past the touch slop or, as a tap near either end, steps one
 * page back or forward. Besides the base view state, only currentPage is saved.
 */
package com.bribeza.music.view.guide;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.bribeza.music.StyleableIds;
import com.bribeza.music.gp.R;
import com.bribeza.music.view.menupanel.MenuPanelPager;

/**
 * Draws circles (one for each view). The current view position is filled and
 * others are only stroked.
 */
public class CirclePageIndicator extends View implements MenuPanelPager {
    private static final int INVALID_POINTER = -1;

    private float radius;
    private final Paint pagePaint;
    private final Paint strokePaint;
    private final Paint fillPaint;
    /**
     * Page the indicator follows; it is set by the scroll callbacks, selection and restore, and
     * clamped in onDraw.
     */
    private int currentPage;
    /**
     * Page shown when snap is on; it changes only on page selection or restore, not during
     * scrolling.
     */
    private int scrollPage;
    /**
     * Fraction of the way from currentPage toward the next page, as reported by onPageScrolled.
     */
    private float pageOffset;
    private int scrollState;
    private int orientation;
    private boolean centered;
    private boolean snap;
    /**
     * Added to radius to give the distance between neighboring circle centers in onDraw.
     */
    private float gap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    private int activePointerId = INVALID_POINTER;
    private boolean isDragging;
    /**
     * X of the active pointer at the last drag step; before dragging starts it stays at the
     * touch-down point, so movement adds up against the slop.
     */
    private float lastMotionX = -1;
    private int touchSlop;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);

        pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // In the layout editor, resources and attributes are skipped; the paints keep their
        // defaults, and radius, gap and touchSlop stay 0.
        if (isInEditMode()) return;

        Resources res = getResources();
        int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
        int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        float defaultGap = res.getDimension(R.dimen.default_circle_indicator_margin);
        boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

        //Retrieve styles attributes (indices into StyleableIds.attrsPrimary)
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrsPrimary, defStyle, 0);
        centered = a.getBoolean(2, defaultCentered);
        orientation = a.getInt(0, defaultOrientation);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(4, defaultPageColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(8, defaultStrokeColor));
        strokePaint.setStrokeWidth(a.getDimension(9, defaultStrokeWidth));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(3, defaultFillColor));
        radius = a.getDimension(5, defaultRadius);
        gap = a.getDimension(6, defaultGap);
        snap = a.getBoolean(7, defaultSnap);

        // The view's background is replaced only when a background attribute is present.
        Drawable background = a.getDrawable(1);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        a.recycle();

        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null) {
            return;
        }
        // Assumes the bound pager still has an adapter; with no pages, nothing is drawn.
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // If the page count has shrunk below the stored page, the pager jumps to the last page and
        // a redraw is requested instead of drawing a stale position; for example, count 3 with
        // currentPage 4 selects page 2.
        if (currentPage >= count) {
            int curItem = count - 1;
            if (viewPager == null) {
                throw new IllegalStateException("ViewPager has not been bound.");
            }
            viewPager.setCurrentItem(curItem);
            currentPage = curItem;
            invalidate();
            return;
        }

        // The long axis runs along the row of circles and the short axis across it, so one drawing
        // path serves both orientations.
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        if (orientation == LinearLayout.HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // Center-to-center step between circles; radius 5 and gap 10 give 15.
        final float threeRadius = radius + gap;
        // Circle centers sit one radius in from the leading padding of the short axis.
        final float shortOffset = shortPaddingBefore + radius;
        // A centered layout puts the middle of the row at the middle of the free space: width 100,
        // no padding, 3 circles and step 10 give 50 - 10 = 40, so the centers land at 40, 50 and
        // 60. Otherwise the first center is one radius past the padding.
        float longOffset = centered ? longPaddingBefore : longPaddingBefore + radius;
        if (centered) {
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count - 1) * threeRadius / 2.0f);
        }

        float dX;
        float dY;

        // Page circles are filled only inside the stroke: radius 6 with stroke width 2 fills to 5,
        // where the stroke's inner edge begins.
        float pageFillRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            pageFillRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        //Draw stroked circles
        for (int iLoop = 0; iLoop < count; iLoop++) {
            float drawLong = longOffset + (iLoop * threeRadius);
            if (orientation == LinearLayout.HORIZONTAL) {
                dX = drawLong;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = drawLong;
            }
            // Only paint fill if not completely transparent
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
            }

            // Only paint stroke if a stroke width was non-zero
            if (pageFillRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }

        //Draw the filled circle according to the current scroll
        float cx = (snap ? scrollPage : currentPage) * threeRadius;
        if (!snap) {
            cx += pageOffset * threeRadius;
        }
        if (orientation == LinearLayout.HORIZONTAL) {
            dX = longOffset + cx;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        canvas.drawCircle(dX, dY, radius, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // If the base view consumes the event, for example when it is clickable, paging touch
        // handling is skipped.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0)) {
            return false;
        }

        final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Tracks the first pointer and its start X; later moves are measured from here.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastMotionX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - lastMotionX;

                // Dragging starts only once horizontal travel from the last recorded X exceeds
                // touchSlop; the first drag step then carries the whole travel, not just the
                // excess.
                if (!isDragging) {
                    if (Math.abs(deltaX) > touchSlop) {
                        isDragging = true;
                    }
                }

                if (isDragging) {
                    lastMotionX = x;
                    // Starts a fake drag on first use; if the pager will not start one, the move
                    // is dropped.
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }

                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release without a drag counts as a tap: with width 300, x below 100 goes to
                // the previous page and x above 200 goes to the next, if those pages exist. A
                // cancel returns the same way but changes no page.
                if (!isDragging) {
                    final int count = viewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if ((currentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage - 1);
                        }
                        return true;
                    } else if ((currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage + 1);
                        }
                        return true;
                    }
                }

                // Any other release or cancel ends the gesture and closes a pending fake drag, so
                // the pager settles.
                isDragging = false;
                activePointerId = INVALID_POINTER;
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                break;

            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                lastMotionX = MotionEventCompat.getX(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, tracking moves to another of the first two
                    // pointers: index 1 if the lifted one was 0, and index 0 otherwise.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                // X is re-read from the active pointer so the next move does not jump.
                lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }

        return true;
    }

    @Override
    public final void bindViewPager(ViewPager view) {
        // Rebinding the same pager does nothing; a new one first detaches this listener from the
        // old pager.
        if (viewPager != view) {
            if (viewPager != null) {
                viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener) null);
            }
            // The pager needs an adapter before binding, because counting pages reads it.
            if (view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            viewPager = view;
            viewPager.setOnPageChangeListener(this);
            invalidate();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        scrollState = state;

        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stores the leftmost visible page and the fraction on every scroll frame and redraws each
        // time; without snap, this is what moves the dot.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();

        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // With snap, or when the pager is idle, the selected page takes effect at once; mid-scroll
        // without snap, onPageScrolled already moves the dot.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            scrollPage = position;
            invalidate();
        }

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureWidth sizes the long axis and measureHeight the short one, so a vertical layout
        // swaps which spec each receives.
        if (orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // An exact size, or no bound pager to count pages from, uses the given size.
        if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the width according the views count
            final int count = viewPager.getAdapter().getCount();
            // Example: 3 pages with radius 4 and no padding give 24 + 8 + 1 = 33.
            result = (int) (getPaddingLeft() + getPaddingRight()
                    + (count * 2 * radius) + (count - 1) * radius + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only the saved page comes back; both page fields take it, so snapped and unsnapped
        // drawing agree until the pager reports again.
        CirclePageIndicatorState savedState = (CirclePageIndicatorState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.savedPage;
        scrollPage = savedState.savedPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        CirclePageIndicatorState savedState = new CirclePageIndicatorState(superState);
        savedState.savedPage = currentPage;
        return savedState;
    }
}
