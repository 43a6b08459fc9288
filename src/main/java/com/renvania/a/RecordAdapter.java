/*
 * Binds RecordItem objects to the swipeable rows of a SwipeListView. The list is the caller's own:
 * updateStatus and updateProgress change items in place by index and redraw, setRecords swaps the
 * whole list, and deleteItem removes a row from memory and from the records provider. getView
 * reuses rows through a ViewHolder. Each item's type and status pick the icon, status text,
 * progress bar, speed text and cancel button.
 */
package com.renvania.a;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribeza.music.gp.R;
import com.renvania.control.TransferController;
import com.renvania.provider.RecordItem;
import com.renvania.provider.RecordsContract;
import com.renvania.swipelistview.SwipeListView;
import com.renvania.widget.RoundImageView;

import java.util.List;

/**
 * The rows of the records list: who, what, how big, when and how far. A row's back view deletes
 * its record; a file still waiting or moving can be cancelled.
 */
public final class RecordAdapter extends BaseAdapter {
    /**
     * Indexed by RecordItem.type. Indexes 6 and 7 both show the unknown icon, and getView maps any
     * type outside 0 to 7 to index 7.
     */
    private static final int[] TYPE_ICONS = {R.drawable.app, R.drawable.image, R.drawable.music, R.drawable.video,
            R.drawable.txt, R.drawable.zip, R.drawable.unknown, R.drawable.unknown};

    private final Context context;
    private final SwipeListView listView;
    private final LayoutInflater inflater;
    /**
     * The adapter reads and edits the list it was given directly; it keeps no copy.
     */
    private List records;
    private ValueListener valueListener;

    public RecordAdapter(Context context, SwipeListView listView, List records) {
        this.context = context;
        this.listView = listView;
        this.records = records;
        inflater = LayoutInflater.from(context);
    }

    public void setRecords(List records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public void setValueListener(ValueListener listener) {
        valueListener = listener;
    }

    /**
     * index is a list position. An index at or past the end is ignored instead of throwing.
     */
    public void updateStatus(int index, int status) {
        if (index < records.size()) {
            ((RecordItem) records.get(index)).status = status;
            notifyDataSetChanged();
        }
    }

    public void updateProgress(int index, int percent, int speed) {
        if (index < records.size()) {
            RecordItem item = (RecordItem) records.get(index);
            // Any progress report forces status 11, which shows the bar and the speed in getView.
            // For example, percent 40 draws the bar at 40.
            item.status = 11;
            item.progress = percent;
            item.speed = speed;
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the record from the list and from the records table; the file stays.
     */
    public void deleteItem(int position) {
        // An out-of-range position is ignored, so nothing is removed or deleted.
        if (position < 0 || position >= records.size()) {
            return;
        }
        RecordItem item = (RecordItem) records.remove(position);
        // The row is matched on path, time stamp and role together. A file sent twice, or both
        // sent and received, keeps its other records.
        context.getContentResolver().delete(RecordsContract.CONTENT_URI, "data = ? AND time_stamp = ? AND role = ? ",
                new String[]{item.data, String.valueOf(item.timeStamp), String.valueOf(item.role)});
        if (valueListener != null) {
            // Called after the removal, so position now names the row that followed the deleted
            // one.
            valueListener.onIndexChanged(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its views in its tag; only new rows inflate the layout and
        // look the views up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.record_item, parent, false);
            holder = new ViewHolder(this);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.swipelist_frontview);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.record_avatar);
            holder.title = (TextView) convertView.findViewById(R.id.record_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.record_user);
            holder.icon = (ImageView) convertView.findViewById(R.id.record_icon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.record_progress);
            holder.sizeText = (TextView) convertView.findViewById(R.id.record_size);
            holder.timeText = (TextView) convertView.findViewById(R.id.record_time);
            holder.pauseButton = (ImageButton) convertView.findViewById(R.id.record_cancel);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.record_delete);
            holder.statusText = (TextView) convertView.findViewById(R.id.record_status);
            holder.speedText = (TextView) convertView.findViewById(R.id.record_speed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RecordItem item = (RecordItem) records.get(position);
        holder.title.setText(item.displayName);
        // A received row opens to the right, so its delete button is on the left.
        ((LinearLayout) convertView.findViewById(R.id.swipelist_backview))
                .setGravity(Gravity.CENTER_VERTICAL | (item.role == 1 ? Gravity.LEFT : Gravity.RIGHT));
        // A record with no user name shows the to/from text with an empty name. Role 0 reads as
        // "to" and any other role as "from".
        String name = item.userName == null ? "" : item.userName;
        holder.subtitle.setText(context.getString(item.role == 0 ? R.string.record_to : R.string.record_from, name));
        // For example, type 3 gives the video icon, while -1 or 9 fall back to index 7.
        holder.icon.setImageResource(TYPE_ICONS[item.type >= 0 && item.type < TYPE_ICONS.length ? item.type : 7]);
        holder.sizeText.setText(android.text.format.Formatter.formatFileSize(context, item.size));
        holder.timeText.setText(DateFormat.format("yyyy-MM-dd HH:mm", item.timeStamp));
        // Status 10 (waiting) and 11 (moving) can both be cancelled. Only 11 shows the bar and the
        // speed, and the speed only when it is above 0.
        boolean moving = item.status == 10 || item.status == 11;
        holder.progressBar.setVisibility(item.status == 11 ? View.VISIBLE : View.GONE);
        // Progress and speed are set even when hidden, so a recycled row never keeps another
        // record's values.
        holder.progressBar.setProgress(item.progress);
        holder.speedText.setVisibility(item.status == 11 && item.speed > 0 ? View.VISIBLE : View.GONE);
        holder.speedText.setText(android.text.format.Formatter.formatFileSize(context, item.speed) + "/s");
        holder.statusText.setText(statusText(item.status));
        holder.pauseButton.setVisibility(moving ? View.VISIBLE : View.GONE);
        // The listeners are replaced on every bind, so they capture this row's item and position
        // rather than the ones the recycled view last showed.
        holder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels by file path. This call alone does not change the row; its status
                // changes only through updateStatus or updateProgress.
                TransferController.getInstance(context).cancelFile(item.data);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passed to the list view as a click on the back view at this position.
                listView.onClickBackView(position);
            }
        });
        return convertView;
    }

    private static int statusText(int status) {
        switch (status) {
            case 10:
                return R.string.record_waiting;
            case 11:
                return R.string.record_moving;
            case 12:
                return R.string.record_done;
            case 13:
                return R.string.record_failed;
            // Any status other than 10 to 13 reads as cancelled.
            default:
                return R.string.record_cancelled;
        }
    }
}
