/*
 * Extends ListView with a built-in load-more footer. It registers itself as its own scroll and
 * touch listener and keeps the listeners passed to setOnScrollListener and setOnTouchListener so
 * it can forward every event to them. While idle (state 0), scrolling until the last item is
 * visible moves to state 1, which shows the progress bar and calls OnActionListener.onAction; the
 * caller then sets 0, 2 or 3 when loading ends. From the error state 3, an upward drag longer than
 * the touch slop retries the load.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.music.gp.R;

public class LoadmoreListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
    private View progressBar;
    private TextView loadmoreText;
    private OnActionListener loadmoreListener;
    private OnScrollListener scrollListener;
    private OnTouchListener touchListener;
    /**
     * -1 means no drag has started. It is set on the first MOVE and reset on UP.
     */
    private float lastY = -1;
    private int state;

    public LoadmoreListView(Context context)
    {
        this(context, null);
    }

    public LoadmoreListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The super calls install this object as the listener. The overrides below only store the
        // caller's listeners, so this class keeps receiving the events first.
        super.setOnScrollListener(this);
        super.setOnTouchListener(this);
        
        View footView = LayoutInflater.from(context).inflate(R.layout.listview_loadingfooter, null);
        progressBar = footView.findViewById(R.id.loadmore_progressBar);
        loadmoreText = (TextView) footView.findViewById(R.id.loadmore_text);
        addFooterView(footView);
        // The footer is added before the state is set, so the progress bar and text start hidden.
        setState(0);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l)
    {
        this.scrollListener = l;
    }
    
    @Override
    public void setOnTouchListener(OnTouchListener l)
    {
        this.touchListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) 
    {
        if (scrollListener != null)
        {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (loadmoreListener != null && state == 0)
        {
            int footSize = getFooterViewsCount();
            // When the adapter is empty, the total is just the headers plus footers, so nothing
            // triggers. For example, 1 header and 1 footer give a total of 2 and the check is
            // skipped.
            if (totalItemCount != ((getHeaderViewsCount() + footSize)))
            {
                // Example: first visible 15 plus 5 visible reaches a total of 20, which triggers.
                // Moving to state 1 stops further scrolls from triggering again until the caller
                // sets 0.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount)  
                {
                    setState(1);
                }
            }
        }
        if (scrollListener != null)
        {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public final void setState(int state)
    {
        this.state = state;
        // Only state 1 notifies the listener. States 2 and 3 show the end text and the error text.
        switch (this.state)
        {
        case 0: // idle, footer hidden
            progressBar.setVisibility(View.GONE);
            loadmoreText.setVisibility(View.GONE);
            break;
        case 1: // loading
            progressBar.setVisibility(View.VISIBLE);
            loadmoreText.setVisibility(View.GONE);
            if (loadmoreListener != null)
            {
                loadmoreListener.onAction();
            }
            break;
        case 2: // nothing more to load
            loadmoreText.setText(R.string.loadmore_end);
            loadmoreText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            break;
        case 3: // loading failed
            loadmoreText.setText(R.string.loadmore_error_hint);
            loadmoreText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            break;
        }    
    }
    
    public final void setLoadmoreListener(OnActionListener listener)
    {
        this.loadmoreListener = listener;
    }
    
    public final void clearLoadmoreListener()
    {
        this.loadmoreListener = null;
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // The listener is dropped on detach and has to be set again with setLoadmoreListener after
        // reattaching.
        this.loadmoreListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_MOVE:
            // The start position is taken from the first MOVE, not from DOWN.
            if (lastY == -1) 
                lastY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            float currentY = event.getY();
            // A positive delta means the finger moved up. Example: starting at 500 and lifting at
            // 420 gives 80, which retries in state 3 if 80 exceeds the slop.
            float deltaY = lastY - currentY; 
            if (deltaY > ViewConfiguration.get(getContext()).getScaledTouchSlop())//防止滚动到最后一个item时，点击footer
            {
                if (state == 3)
                {
                    setState(1);
                }
            }
            lastY = -1;
            break;
        }
        
        // Returns the caller's listener result. Without a listener it returns false, so ListView
        // handles the touch as usual.
        return this.touchListener == null ? false : touchListener.onTouch(v, event);
    }

}
