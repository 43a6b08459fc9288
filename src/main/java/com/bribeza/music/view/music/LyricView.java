/*
 * Draws song lyrics as a vertically scrolling column, highlights the row that matches playback
 * time, and lets the user drag or fling through the lyrics to pick a seek position. setLyrics
 * resets all state and stores the lines; the next onDraw starts a LyricComposeThread and shows a
 * loading message while loadState is 1, then draws rows once wrappedLines maps line indexes to
 * their wrapped pieces. Every position is a row count, wrapped pieces included, times textSize
 * plus lineSpacing, and seekToTime, touch handling and computeScroll all move the view through
 * scrollY, mostly via the Scroller. While the user is seeking, a time mark and play icon are drawn
 * at mid-height; tapping the icon reports that row's time to the seek listener, and other taps go
 * to the tap listener.
 */
package com.bribeza.music.view.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.nineoldandroids.animation.ValueAnimator;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.base.util.StringUtils;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.lyrics.LyricsLine;
import com.bribeza.music.model.lyrics.LyricsTimeOfLine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class LyricView extends View {
    private static final float DEFAULT_TEXT_SIZE = ScreenUtil.dpToPx(16.0F);
    private static final int TIME_TEXT_SIZE = ScreenUtil.dpToPx(10.0F);
    private static final float LINE_SPACING = ScreenUtil.dpToPx(22.0F);

    /** Paint for the current row */
    private Paint highlightPaint;
    /**
     * Paint for every row other than currentRow, and for the loading message.
     */
    Paint normalPaint;
    /**
     * Starting colours only; setHighlightColor and setNormalColor change the paints, not these
     * fields.
     */
    private int highlightColor = 0xffee4000;
    private float textSize = DEFAULT_TEXT_SIZE;

    private int normalColor = 0xfffffff0;
    /**
     * LyricsLine entries in display order, replaced as a whole by setLyrics.
     */
    ArrayList lyricLines = new ArrayList();
    /** save key:line, value:broken string */
    HashMap wrappedLines = null;

    /**
     * Turned on once a drag passes the touch slop; while true, seekToTime ignores updates that are
     * not forced and onDraw shows the time mark. Turned off by a tap on the play icon, by
     * setLyrics, or by the delayed MSG_SEEKING_TIME message once the scroller is idle.
     */
    boolean isSeeking = false;

    private float lineSpacing = LINE_SPACING;
    /** how many visible rows in current view */
    private int visibleRowCount = 0;
    /** total row count */
    int rowCount = 0;
    private Drawable backgroundDrawable;
    private boolean isDragging = false;
    /**
     * -1 means no row is highlighted yet.
     */
    private int currentRow = -1;

    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * Pointer whose moves drive the drag; set on each down event while the view is active.
     */
    private int activePointerId = -1;

    Scroller scroller;
    private VelocityTracker velocityTracker;

    private float lastY;
    private float downY;
    private float lastX;
    private float downX;

    /**
     * After disable() sets this false, touches no longer scroll or seek, and text width is the
     * full view width with no side padding.
     */
    private boolean isActive = true;

    private ProgressListener seekListener;
    private LyricCompleteListener tapListener;

    private Paint timePaint;
    /**
     * Set by setLyrics while active and 0 otherwise; it also serves as the left edge for over-wide
     * lines.
     */
    private double horizontalPadding = 0;
    /**
     * Bounds of the play icon from the last onDraw, in content coordinates; ACTION_UP tests taps
     * against it.
     */
    private Rect playRect;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public LyricView(Context context) {
        super(context);
        initPaints();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        // defStyleRes is not used; only defStyleAttr reaches the superclass.
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Every constructor calls this; field initializers have already run, so the paints pick up the
     * default colours and text size.
     */
    private void initPaints() {
        scroller = new Scroller(getContext());

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setTextSize(textSize);

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(normalColor);
        normalPaint.setTextSize(textSize);

        // time splitter paint
        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setColor(0xff0080c0);
        timePaint.setTextSize(TIME_TEXT_SIZE);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public final void setHighlightColor(int color) {
        this.highlightPaint.setColor(color);
    }

    /**
     * Changes only the two lyric paints; row height everywhere is textSize plus lineSpacing, so
     * row positions shift with it.
     */
    public final void setTextSize(float textSize) {
        this.textSize = textSize;
        highlightPaint.setTextSize(textSize);
        normalPaint.setTextSize(textSize);
    }

    public final void setNormalColor(int color) {
        normalPaint.setColor(color);
    }

    @Override
    public void setBackground(Drawable bg) {
        // Keeps the drawable for onDraw to paint itself rather than passing it to View; a null
        // argument keeps the previous one.
        if (bg != null) {
            backgroundDrawable = bg;
        }
    }

    /**
     * Counts display rows: one per line, plus each wrapped entry's piece count minus one. For 10
     * lines where one wraps into 3 pieces this gives 10 + 3 - 1 = 12 rows, times (textSize +
     * lineSpacing). It also stores the row count in rowCount.
     */
    private float getContentHeight() {
        if (lyricLines == null) {
            return 0;
        }

        int allRows = 0;

        if (lyricLines != null) {
            allRows += lyricLines.size();
        }

        /** count all lines */
        if (wrappedLines != null) {
            Collection collection2 = wrappedLines.values();
            if (collection2 != null) {
                int brokenLines = collection2.size();
                for (ArrayList lineParts : (Collection<ArrayList>) wrappedLines.values()) {
                    allRows += lineParts.size();
                }

                allRows -= brokenLines;
            }
        }

        rowCount = allRows;

        return allRows * (textSize + lineSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (lyricLines == null || lyricLines.size() == 0) {
            return;
        }

        // textMaxWidth is set in setLyrics from the width at that moment, and set again here if the
        // view had no width then. Nothing is drawn while it is zero or less.
        if (textMaxWidth <= 0) {
            textMaxWidth = isActive ? getWidth() - (int) (2.0 * horizontalPadding) : getWidth();
        }
        if (textMaxWidth <= 0) {
            return;
        }

        // The canvas is moved by the scroll offset so the background stays fixed on screen while
        // the lyric content scrolls beneath it.
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            canvas.translate(getScrollX(), getScrollY());
            backgroundDrawable.draw(canvas);
            canvas.translate(-getScrollX(), -getScrollY());
        }

        // Worked out once per setLyrics and at least 1; a height of 600 with a row height of 80
        // gives 7.
        if (visibleRowCount == 0) {
            float rowHeight = textSize + lineSpacing; // Single row height
            visibleRowCount = (int) (getHeight() / rowHeight);
            visibleRowCount = Math.max(1, visibleRowCount);
        }

        // Setup LyricComposeThread when first loading this view
        if (loadState == 0) {
            loadState = 1;
            loaderThread = new LyricComposeThread(this);
            loaderThread.start();
        }

        // While loadState is 1, only the loading message is drawn at mid-height.
        if (loadState == 1) {
            drawLyricLine(canvas, normalPaint,
                "loading...", getHeight() / 2);
        } else if (wrappedLines != null) {
            canvas.save();
            // Untimed lyrics clip to the full width; timed lyrics clip away the side padding,
            // where the play icon and time text are drawn after restore.
            if (isUntimed(lyricLines)) {
                canvas.clipRect(0, 0, getWidth(),
                    (float) (getContentHeight() + getHeight()));
            } else {
                canvas.clipRect((int) horizontalPadding, 0,
                    (int) (getWidth() - horizontalPadding),
                    (float) (getContentHeight() + getHeight()));
            }
            // Row 0 starts at mid-height, so at scrollY 0 the first line sits in the centre and
            // each row of scroll brings the next row there.
            float y = getHeight() / 2;
            for (int i = 0; i <= (lyricLines.size() - 1); i++) {
                Paint paint;

                if (i == currentRow) {
                    paint = highlightPaint;
                } else {
                    paint = normalPaint;
                }

                // A line with no wrapped entry takes one row; a wrapped line takes one row per
                // piece, all drawn with that line's paint.
                ArrayList wrappedPart = (ArrayList) (wrappedLines.get(i));
                if (wrappedPart == null) {
                    drawLyricLine(canvas, paint, ((LyricsLine)lyricLines.get(i)).getText(), y);
                    y += textSize + lineSpacing;
                } else {
                    for (String wrappedPartString : (ArrayList<String>) wrappedPart) {
                        drawLyricLine(canvas, paint, wrappedPartString, y);
                        y += textSize + lineSpacing;
                    }
                }
            }

            canvas.restore();
        }

        if (isSeeking && lyricLines != null && lyricLines.size() != 0 &&
            !isUntimed(lyricLines)) {
            // Mid-height in content coordinates, since the canvas is already scrolled.
            float timeMarkPosY = getHeight() / 2 + getScrollY();
            int index = getCurrentRowIndex();
            LyricsLine lrc = (LyricsLine)lyricLines.get(index);
            // A line with no time gives -1, and then no part of the mark is drawn.
            double seconds = lrc.getTime() != null ? lrc.getTime().getTotal() : -1;
            if (seconds >= 0) {
                String timeString = StringUtils.formatDuration((int) (seconds * 1000));
                // The time text is placed one "00:00" width in from the right edge, just above the
                // centre line that the marker line is drawn on.
                canvas.drawText(timeString, getWidth() - timePaint.measureText("00:00"),
                    timeMarkPosY - textSize * 0.55f - 5, timePaint);
                canvas.drawLine(1.1f * textSize, timeMarkPosY - textSize * 0.55f,
                    getWidth(), timeMarkPosY - textSize * 0.55f, timePaint);
                if (playRect == null) {
                    playRect = new Rect();
                }

                // The icon is a square of side 1.1 × textSize at the left edge, with its bottom on
                // the centre line.
                playRect.set(0, (int) (timeMarkPosY - textSize * 1.1),
                    (int) (textSize * 1.1), (int) timeMarkPosY);
                Drawable drawable = AppContext.getResources().getDrawable(
                    R.drawable.lyric_play);
                drawable.setBounds(playRect);
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Width a line may use and still be centred; wider lines start at horizontalPadding. While it
     * is 0 or less, onDraw draws nothing.
     */
    int textMaxWidth;

    /**
     * Centres text that fits: on a 1080-wide view, a 400-wide line starts at x = 340. Text wider
     * than textMaxWidth starts at horizontalPadding and can run into the clipped padding.
     */
    private void drawLyricLine(Canvas canvas, Paint paint, String lyric,
        float yPos) {
        final float textWidth = paint.measureText(lyric);

        float xPos = Math.max((getWidth() - textWidth) / 2, 0);
        if (textWidth > textMaxWidth) {
            canvas.drawText(lyric, (int)horizontalPadding, yPos, paint);
        } else {
            canvas.drawText(lyric, xPos, yPos, paint);
        }
    }

    private int getCurrentRowIndex() {
        int rowHeight_ = (int) (textSize + lineSpacing);

        int scrollYByRow = getScrollY() / rowHeight_;
        int index = Math.min(scrollYByRow + 1, lyricLines.size() - 1);

        int offsetY = getScrollY() - getRowScrollY(index, 0, 0);

        /** step back until the row starts at or above the scroll position */
        while (offsetY < 0 && --index >= 0) {
            offsetY = getScrollY() - getRowScrollY(index, 0, 0);
        }

        // The loop can step past row 0 to -1, which this clamp turns into 0.
        return Math.max(Math.min(index, lyricLines.size() - 1), 0);
    }

    /**
     * Cancelled by setLyrics if it is still running.
     */
    LyricComposeThread loaderThread;
    /**
     * 0 before composing starts and 1 once the thread is started.
     */
    int loadState = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no lyrics the event is declined; otherwise the method returns true for every event,
        // so this view keeps the whole gesture.
        if (lyricLines == null || lyricLines.size() == 0) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(ev);

        // Assumes the parent is a ViewGroup, which is used to stop or allow interception.
        ViewGroup vg = (ViewGroup) getParent();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // An inactive view records nothing on down, so later moves do not scroll it.
                if (isActive) {
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }

                    activePointerId = ev.getPointerId(0);

                    // record value of current touch event
                    downY = ev.getY();
                    downX = ev.getX();

                    lastY = downY;
                    lastX = downX;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (isActive) {
                    final int pointId = activePointerId;

                    if (-1 != pointId) {
                        float currentY;
                        float currentX;

                        boolean error = false;

                        try {
                            // findPointerIndex may fail for an unexpected pointer
                            int pointIndex = ev.findPointerIndex(pointId);
                            currentY = ev.getY(pointIndex);
                            currentX = ev.getX(pointIndex);
                        } catch (Exception e) {
                            error = true;
                            currentX = currentY = 0;
                        }

                        if (!error) {
                            // Finger movement since the previous event, positive when the finger
                            // moves up, so content follows the finger.
                            final int dy = (int)(lastY - currentY);

                            lastY = currentY;
                            lastX = currentX;

                            int totalY = (int) (currentY - downY);
                            int totalX = (int) (currentX - downX);

                            // Once the total movement is more vertical than horizontal, the parent
                            // is asked not to intercept, keeping the drag in this view.
                            if (Math.abs(totalY) > Math.abs(totalX)) {
                                vg.requestDisallowInterceptTouchEvent(true);
                            }

                            // Dragging starts only when total vertical travel passes the slop, and
                            // seeking mode starts with it.
                            if (Math.abs(totalY) > touchSlop) {
                                isDragging = true;
                                isSeeking = true;
                            }

                            if (isDragging) {
                                // A zero-duration scroll hands the step to computeScroll, which
                                // clamps it to the content range.
                                scroller.startScroll(getScrollX(), getScrollY(), 0, dy, 0);
                                invalidate();
                            }
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                final int pointId = activePointerId;
                // Lets the parent intercept touches again once the gesture ends.
                vg.requestDisallowInterceptTouchEvent(false);

                if (isActive) {
                    boolean clickPlayRect = false;
                    // Raw screen coordinates become content coordinates by subtracting the view's
                    // visible top-left and adding the scroll, the space playRect was drawn in.
                    int eventX = (int) ev.getRawX();
                    int eventY = (int) ev.getRawY();

                    if (isSeeking && playRect != null) {
                        Rect captionRect = new Rect();
                        getGlobalVisibleRect(captionRect);
                        //compute the touch region.
                        int playRectWidth = playRect.right - playRect.left;
                        int playRectHeight = playRect.bottom - playRect.top;
                        // The touch area is the icon grown by half its size on each side; an icon
                        // spanning x 0 to 44 accepts taps from -22 to 66.
                        Rect touchRect = new Rect(playRect.left - playRectWidth / 2,
                            playRect.top - playRectHeight / 2,
                            playRect.right + playRectWidth / 2,
                            playRect.bottom + playRectHeight / 2);
                        String info = "touchRect=" + touchRect;
                        info = "point,x=" + (getScrollX() + eventX - captionRect.left) + ",y=" + (getScrollY()
                            + eventY - captionRect.top);
                        clickPlayRect = touchRect.contains(eventX + getScrollX() - captionRect.left,
                            eventY + getScrollY() - captionRect.top);
                    }

                    // A tap on the icon seeks to the centre row's time and leaves seeking at once,
                    // skipping the fling and tap handling below.
                    if (clickPlayRect && seekListener != null) {
                        seekListener.onProgress(getCurrentTime());
                        isSeeking = false;
                        isDragging = false;
                        invalidate();
                        break;
                    }

                    // Any pending timeout is replaced, so seeking ends 3 seconds after the latest
                    // release.
                    handler.removeMessages(MSG_SEEKING_TIME);

                    if (isSeeking) {
                        handler.sendMessageDelayed(
                            handler.obtainMessage(MSG_SEEKING_TIME), 3000);
                    }

                    if (isDragging) {
                        final VelocityTracker mVelocityTracker = velocityTracker;
                        mVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int velocityY = (int) mVelocityTracker.getYVelocity(pointId);

                        // Flings at a third of the finger's velocity, reversed: a finger moving up
                        // at -3000 px/s gives 1000, scrolling toward later rows, bounded from 0 to
                        // the content height.
                        if ((Math.abs(velocityY) > minFlingVelocity)) {
                            velocityY = -velocityY / 3;

                            float contentHeight = getContentHeight();
                            scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, Math.max(0, (int) contentHeight));
                            invalidate();
                        }
                        activePointerId =
                            MotionEvent.INVALID_POINTER_ID;

                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                    }
                }

                // A release that was not a drag counts as a tap and goes to tapListener, even
                // while the view is inactive.
                if (!isDragging) {
                    if (tapListener != null) {
                        tapListener.onComplete();
                    }
                } else {
                    isDragging = false;
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Get the time of the nearest timed row at or above the current row
     */
    private int getCurrentTime() {
        // Returns milliseconds, or 0 when no row at or above the centre has a time.
        int curRow = getCurrentRowIndex();

        for (int i = curRow; i >= 0; i--) {
            LyricsTimeOfLine lyricsTime = ((LyricsLine) lyricLines.get(i)).getTime();
            if (lyricsTime != null) {
                return (int) (lyricsTime.getTotal() * 1000);
            }
        }

        return 0;
    }

    /**
     * Get new scroll position.
     *
     * @param lineNum
     *            Line number in lyric.
     * @return New scroll position.
     */
    private int getRowScrollY(int lineNum, int elapsedTime, int lineBegin) {
        // Sums the rows of all lines before lineNum; while wrappedLines is null the sum stays 0.
        // If elapsedTime differs from lineBegin and the line is wrapped, the time up to the next
        // line's start is split evenly across its pieces. Each whole slice that has passed adds
        // one row: a line starting at 10000 ms, next line at 16000 ms and 3 pieces gives 2000 ms
        // per piece, so at 14500 ms (14500 - 10000) / 2000 = 2 extra rows.
        int result = 0;
        if (lyricLines != null) {
            int addRow = 0;
            for (int i = 0; i < lineNum; i++) {
                if (wrappedLines != null) {
                    ArrayList line = (ArrayList) (wrappedLines.get(i));
                    if (line != null) {
                        int size = line.size();
                        addRow += size;
                    } else {
                        addRow++;
                    }
                }
            }

            //whether need active dynamic line strategy
            if (elapsedTime != lineBegin && wrappedLines != null) {
                ArrayList wrappedLine = (ArrayList) (wrappedLines.get(lineNum));
                if (wrappedLine != null) {
                    int wrappedParts = wrappedLine.size();

                    int nextByTimeLineBegin = 0;
                    // Without a timed next line there is no interval and no extra rows.
                    if (lyricLines != null && lineNum + 1 < lyricLines.size()
                        && ((LyricsLine) lyricLines.get(lineNum + 1)).getTime() != null) {
                        nextByTimeLineBegin = (int) (((LyricsLine) lyricLines.get(lineNum + 1)).getTime()
                            .getTotal() * 1000);
                    }

                    int lineInterval = 0;
                    if (nextByTimeLineBegin != 0) {
                        lineInterval = (nextByTimeLineBegin - lineBegin) / wrappedParts;
                    }
                    if (lineInterval != 0) {
                        int lineInterval_1 = (elapsedTime - lineBegin)
                            / lineInterval;
                        if (lineInterval_1 > 0) {
                            int clips = (elapsedTime - lineBegin)
                                / lineInterval;
                            addRow += clips;
                        }
                        String prefix_1 = "show breakline->" + lineInterval_1;

                    }
                }
            }

            // Rows become pixels: 12 rows with textSize 48 and spacing 66 give 12 × 114 = 1368.
            result = (int) (addRow * (textSize + lineSpacing));
        }
        return result;
    }

    @Override
    public void computeScroll() {
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int oldY = getScrollY();
                int y = scroller.getCurrY();

                int range = (int) getContentHeight();

                if (y < 0) {
                    y = 0;
                } else if (y > range) {
                    y = range;
                }

                if (oldY != y) {
                    scrollTo(0, y);
                }

                invalidate();
            }
        }
    }

    public final void setSeekListener(ProgressListener listener) {
        this.seekListener = listener;
    }

    public final void setTapListener(LyricCompleteListener listener) {
        this.tapListener = listener;
    }

    /**
     * Seek the given time in the loaded song.
     *
     * @param elapsedTime
     *            time to seek (in milliseconds)
     */
    public final void seekToTime(int elapsedTime, boolean nofility) {
        // Walks lines from last to first and takes the first timed line starting at or before
        // elapsedTime; row 0 is taken if it is timed and nothing later matched.
        if (lyricLines == null || lyricLines.size() == 0) {
            return;
        }

        // Unless the call is forced by nofility, playback updates are ignored while the user is
        // seeking, so they do not pull the view away from the user's position.
        if (!nofility && isSeeking) {
            return;
        }

        /** look up the new current row */
        for (int i = lyricLines.size() - 1; i >= 0; i--) {
            double seconds = ((LyricsLine) lyricLines.get(i)).getTime() != null ? ((LyricsLine) lyricLines.get(i)).getTime()
                .getTotal() : -1;
            if (seconds != -1 && (i == 0 || elapsedTime >= (int) (seconds * 1000))) {
                int previousRow = currentRow;
                // Scrolls again when the row changes, or when the previous current line is
                // wrapped, so a wrapped line moves through its pieces as time passes within it.
                if ((wrappedLines != null ? wrappedLines.get(previousRow) : null) != null
                    || currentRow != i) {
                    currentRow = i;
                    String prefix = "mCurRow=i=" + currentRow;
                    //clip the seconds casting double to int will loss precision.
                    int lineBeginTime = (int) (seconds * 1000);
                    int destY = getRowScrollY(currentRow, elapsedTime,
                        lineBeginTime);
                    // Animates over 2500 ms when not forced and within two view heights, otherwise
                    // jumps; with a height of 800, a distance of 1500 animates and 1700 jumps.
                    boolean withScroller = !nofility && Math.abs(getScrollY() - destY) <= getHeight() * 2;
                    if (withScroller) {
                        int dy = destY - getScrollY();

                        scroller.startScroll(getScrollX(), getScrollY(), getScrollX(), dy, 2500);
                        invalidate();
                    } else {
                        if (!scroller.isFinished()) {
                            scroller.forceFinished(true);
                        }

                        scrollTo(getScrollX(), destY);
                    }
                    invalidate();
                }
                break;
            }
        }
    }

    /**
     * Takes effect on later touches, draws and setLyrics calls; textMaxWidth is only recomputed by
     * setLyrics or by onDraw while it is 0 or less.
     */
    public final void disable() {
        isActive = false;
    }

    ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator mAnimator) {
            // Stores the animated value for later drawing and redraws.
            highlightTextX = (Float) mAnimator.getAnimatedValue();
            String prefix = "mCurTextXForHighLightLrc=" + highlightTextX;
            invalidate();
        }
    };
    float highlightTextX;

    private static final int MSG_SEEKING_TIME = 0x01;

    public final void setLyrics(ArrayList mLyricLines) {
        // Stops scrolling and any running composer, clears all state and returns to the top before
        // storing the new list; loadState 0 makes the next onDraw compose again.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }

        if (loaderThread != null && loaderThread.isAlive()) {
            loaderThread.cancel();
        }

        lyricLines = null;

        if (wrappedLines != null) {
            wrappedLines.clear();
        }

        wrappedLines = null;
        loadState = 0;
        currentRow = -1;
        isDragging = false;
        visibleRowCount = 0;
        rowCount = 0;
        isSeeking = false;

        scrollTo(getScrollX(), 0);

        invalidate();

        if (isActive) {
            // Padding is the larger of 2.5 × the time text size and 1.5 × the lyric text size:
            // with 30 and 48 pixels this is max(75, 72) = 75, so a 1080-wide view gets a
            // textMaxWidth of 930.
            horizontalPadding = Math.max(timePaint.getTextSize() * 2.5, textSize * 1.5);
            // If the view has no width yet this is negative, and onDraw computes it again later.
            textMaxWidth = getWidth() - (int) (2.0 * horizontalPadding);
        } else {
            textMaxWidth = getWidth();
        }

        lyricLines = mLyricLines;
        invalidate();
    }

    /**
     * Handles the message sent 3 seconds after a release while seeking; if the scroller is still
     * moving, seeking stays on until a later release sends another message or setLyrics resets it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEEKING_TIME:
                    if (scroller.isFinished()) {
                        isSeeking = false;
                        invalidate();
                    }
                    break;
            }
        }
    };

    /** whether the lyrics have no timestamps */
    private static boolean isUntimed(List lyricList) {
        // A null or empty list counts as untimed.
        if (lyricList == null || lyricList.size() <= 0) {
            return true;
        }

        for (LyricsLine aLyricList : (List<LyricsLine>) lyricList) {
            if (aLyricList.getTime() != null) {
                return false;
            }
        }

        return true;
    }

}
