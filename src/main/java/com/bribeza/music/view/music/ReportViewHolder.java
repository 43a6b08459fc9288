/*
 * Caches the type TextView of one report row so ReportAdapter can rebind recycled rows without
 * looking it up again.
 */
package com.bribeza.music.view.music;

import android.view.View;
import android.widget.TextView;

import com.bribeza.music.gp.R;

final class ReportViewHolder {

    TextView typeText;

    final ReportAdapter adapter;

    public ReportViewHolder(ReportAdapter adapter,View view){
        this.adapter = adapter;
        typeText = (TextView) view.findViewById(R.id.lyric_report_type_tv);
    }
}
