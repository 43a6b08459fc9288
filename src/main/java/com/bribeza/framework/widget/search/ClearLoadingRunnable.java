/*
 * Hides the fragment's loading view when run, and skips it if onDestroyView has already set
 * loadingView to null.
 */
package com.bribeza.framework.widget.search;

import android.view.View;

final class ClearLoadingRunnable implements Runnable {
    final SearchResultFragment owner;

    ClearLoadingRunnable(SearchResultFragment fragment)
    {
        this.owner = fragment;
    }

    public final void run()
    {
        if (this.owner.loadingView != null)
            this.owner.loadingView.setVisibility(View.GONE);
    }
}
