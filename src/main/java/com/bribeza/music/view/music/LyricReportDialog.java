/*
 * Shows a bottom-anchored dialog that lists the report types held in reportTypes. Tapping row i
 * logs a click stat for that index. If the controller has a current song, it also reports that
 * song together with reportTypes[i] and makes the player's third page show its submitted state. In
 * every case it then shows a thank-you toast and closes. ReportAdapter fills the list straight
 * from this dialog's reportTypes, so list positions and array indexes always match.
 */
package com.bribeza.music.view.music;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.MainController;
import com.bribeza.music.gp.R;
import com.bribeza.music.popup.YoloToast;

public final class LyricReportDialog extends Dialog implements AdapterView.OnItemClickListener {

    private final String TAG = "ReportSlideWindow";

    private View contentView;

    private ListView listView;

    private ReportAdapter adapter;

    private MainController target;

    /**
     * The order here is a contract. Index i is both the list row (through ReportAdapter) and the
     * case in onItemClick's switch, so adding or reordering entries needs a matching change to the
     * stat names there. An index past 3 still gets reported but logs no click stat.
     */
    String[] reportTypes = new String[] { "专辑封面缺失", "专辑封面不匹配", "歌词缺失", "歌词不匹配" };

    public LyricReportDialog(MainController mainController) {
        super(AppContext.context, R.style.SlidingDialog);
        contentView = LayoutInflater.from(AppContext.context).inflate(R.layout.lyric_report_listview_layout, null);
        setContentView(contentView);
        // The window sits at the bottom of the screen, full width and as tall as its content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        target = mainController;
        // The adapter gets this dialog so that it can read reportTypes directly.
        adapter = new ReportAdapter(this);
        listView = (ListView) contentView.findViewById(R.id.lyric_report_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        contentView.findViewById(R.id.lyric_report_close_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                StatsReporter.reportFunctionClick("lyric_report_close_click");
                dismiss();
            }
        });
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int index, long l) {
        switch (index) {
            case 0:
                StatsReporter.reportFunctionClick("lyric_album_missing_click");
                break;
            case 1:
                StatsReporter.reportFunctionClick("lyric_album_art_mismatch_click");
                break;
            case 2:
                StatsReporter.reportFunctionClick("lyric_missing_click");
                break;
            case 3:
                StatsReporter.reportFunctionClick("lyric_mismatch_click");
                break;
            default:
                break;
        }
        // Without a controller or a current song nothing is reported, but the toast and dismiss
        // below still run.
        if (target != null && target.getCurrentSong() != null) {
            // The list has no header views, so the click position equals the array index.
            StatsReporter.reportLyricReport(target.getCurrentSong(), this.reportTypes[index]);
            target.getViewHolder().musicFragment.getPlayerThirdPage().showReportSubmitted();
        }
        YoloToast.makeText(target.getActivity(), "谢谢，我们已经接收到您的报告！", Toast.LENGTH_SHORT).toast.show();
        dismiss();
    }

}
