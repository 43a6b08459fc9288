/*
 * initViews must run after the children are inflated and before bindItem, because every view field
 * is found there. bindItem stores the position and item that a tap sends in ThemeItemEvent with
 * the view itself. The receiver then drives the cell: showDownloading, then setStep for each
 * stage, and then refresh on success or showError on failure. The downloading flag follows these
 * calls.
 */
package com.bribeza.music.view.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribeza.base.util.EventBusHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.ThemeItemEvent;

/**
 * One theme cell: thumbnail, name, an applied mark and the download progress strip. A tap posts
 * ThemeItemEvent with this view, so the theme screen can download into it and apply the theme.
 */
public class ThemeItemView extends FrameLayout implements View.OnClickListener {
    private ImageView imageView;
    private ThemeDownloadProgressView progressView;
    private View checkView;
    private TextView nameView;
    private int position;
    private ThemeItem item;
    /**
     * Set only by showDownloading and cleared by showError and refresh; readers use it to avoid
     * starting a second download on the same cell.
     */
    private boolean downloading;

    public ThemeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void initViews() {
        imageView = (ImageView) findViewById(R.id.theme_item_image);
        progressView = (ThemeDownloadProgressView) findViewById(R.id.theme_item_progress);
        checkView = findViewById(R.id.theme_item_check);
        nameView = (TextView) findViewById(R.id.theme_item_name);
        setOnClickListener(this);
    }

    public final void bindItem(int position, ThemeItem item) {
        this.position = position;
        this.item = item;
        nameView.setText(item.name);
        // A null thumbnail keeps whatever drawable the view showed before.
        if (item.thumb != null) {
            imageView.setImageDrawable(item.thumb);
        }
        // The applied mark follows the item's checked flag on each bind.
        checkView.setVisibility(item.checked ? View.VISIBLE : View.GONE);
    }

    public final ThemeItem getItem() {
        return item;
    }

    public final boolean isDownloading() {
        return downloading;
    }

    public final void showDownloading() {
        downloading = true;
        // Starts at the connect step, so the strip appears at once.
        setStep(ThemeDownloadStep.CONNECT);
    }

    /**
     * Fills the strip up to the end of the step.
     */
    public final void setStep(ThemeDownloadStep step) {
        progressView.setVisibility(View.VISIBLE);
        // The step's end angle is the progress value, so each step fills the strip to its own end
        // point.
        progressView.setProgress(step.endAngle);
        progressView.invalidate();
    }

    public final void showError() {
        downloading = false;
        // Hides the strip without rebinding, so the cell keeps its previous look.
        progressView.setVisibility(View.GONE);
    }

    /**
     * The download is done: the strip goes and the cell is bound again.
     */
    public final void refresh() {
        downloading = false;
        progressView.setVisibility(View.GONE);
        if (item != null) {
            // Rebinding picks up a changed checked flag or thumbnail on the same item.
            bindItem(position, item);
        }
    }

    @Override
    public void onClick(View v) {
        // Before the first bind a tap posts nothing.
        if (item != null) {
            EventBusHelper.postEvent(new ThemeItemEvent(position, item, this));
        }
    }
}
