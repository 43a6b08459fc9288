/*
 * Keeps a dialog in the contextmenu style off fullscreen. Each time it starts, it rewrites its
 * window's layout attributes before showing: application-type windows lose their token, and a
 * plain TYPE_APPLICATION window has its fullscreen flag cleared and is forced to be
 * non-fullscreen.
 */
package com.bribeza.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.bribeza.music.gp.R;

public class ContextMenuDialog extends Dialog {
    protected Context context;
    
    public ContextMenuDialog(Context context) {
        super(context, R.style.contextmenu);
        
        this.context = context;
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        Context context = this.context;

        Window window = getWindow();
        
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            
            if (attrs instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams)attrs;
                // Types from 1 up to LAST_APPLICATION_WINDOW are the application window range;
                // only those have the token cleared, so system or sub-window types keep theirs.
                if (params.type > 0 && params.type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW) {
                    params.token = null;
                }
                if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION) {
                    // leave fullscreen and force a non-fullscreen window
                    params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    params.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                }
            }

            // The same attributes object is written back to the window, which is what applies the
            // token and flag changes made above.
            window.setAttributes(attrs);
        }
    }    
}
