/*
 * Bundles references to the widgets of one list row with the RecordAdapter given at construction,
 * which cannot change afterwards; the widget fields are package-private and stay null until
 * something assigns them.
 */
package com.renvania.a;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvania.widget.RoundImageView;

final class ViewHolder {

    RelativeLayout container;
    RoundImageView avatar;
    TextView title;
    TextView subtitle;
    ImageView icon;
    ProgressBar progressBar;
    TextView sizeText;
    TextView timeText;
    ImageButton playButton;
    ImageButton pauseButton;
    ImageButton deleteButton;
    TextView statusText;
    TextView speedText;
    final RecordAdapter adapter;
    
    ViewHolder(RecordAdapter recordAdapter) {
    	adapter = recordAdapter;
    }
}
