/*
 * Shows a load-more footer inflated from listview_loadingfooter, displaying either a progress bar
 * or a text. setState switches which child is visible. State 0 arms a deferred callback: the next
 * dispatchDraw that finds a listener set moves to state 1, which calls
 * OnConfirmListener.onConfirm. Construction starts in state 3 with everything hidden. The listener
 * is dropped on detach, so it must be set again after the view is reattached.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bribeza.music.gp.R;

public class LoadmoreFooter extends LinearLayout
{
    private View progressBar;
    private View loadmoreText;
    private OnConfirmListener listener;
    /**
     * Last value passed to setState. Only 0 to 3 change the children; any other value leaves their
     * visibility as it was.
     */
    private int state;
    /**
     * True only while state 0 is waiting for a draw. It is cleared before the switch to state 1,
     * so each arming fires the callback once.
     */
    private boolean loading;

    public LoadmoreFooter(Context context)
    {
        this(context, null);
    }

    public LoadmoreFooter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        setOrientation(LinearLayout.VERTICAL);
        
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.listview_loadingfooter, null);
        progressBar = footView.findViewById(R.id.loadmore_progressBar);
        loadmoreText = footView.findViewById(R.id.loadmore_text);
        loading = false;
        addView(footView);
        setState(3);
    }

    public final void setState(int state)
    {
        this.state = state;
        switch (this.state)
        {
        case 0: // progress shown, listener is notified on the next draw
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            loadmoreText.setVisibility(View.GONE);
            break;
        case 1: // loading
            loading = false;
            progressBar.setVisibility(View.VISIBLE);
            loadmoreText.setVisibility(View.GONE);
            // Calling setState(1) directly notifies the listener at once, without waiting for a
            // draw.
            if (listener != null)
            {
                listener.onConfirm();
            }
            break;
        case 2: // text shown
            loading = false;
            progressBar.setVisibility(View.GONE);
            loadmoreText.setVisibility(View.VISIBLE);
            break;
        case 3: // everything hidden
            loading = false;
            progressBar.setVisibility(View.GONE);
            loadmoreText.setVisibility(View.GONE);
            break;
        }
    }
    
    public final void setListener(OnConfirmListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // After detach, draws can no longer trigger the callback and the footer no longer holds
        // the listener.
        this.listener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Flow: setState(0), then the next draw, then setState(1), then onConfirm. If no listener
        // is set at draw time, loading stays true and the footer waits for a later draw once one
        // is set.
        if (listener != null && state == 0 && loading) {
            loading = false;
            setState(1);
        }
     
        super.dispatchDraw(canvas);
    }
}
