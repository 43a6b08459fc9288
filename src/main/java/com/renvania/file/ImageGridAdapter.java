/*
 * Shows a grid of image thumbnails, one cell per ImageItem, inflating image_item cells or reusing
 * recycled ones. getView picks each thumbnail source in order: thumbPath, then filePath, then a
 * bundled drawable. When the item is checked, it also shows the selection icon and shadow.
 * updateSelectState redraws only those two overlays on a cell that is on screen, reaching the cell
 * through the owner's imageGridView. setItems swaps the backing list and makes the grid rebind.
 */
package com.renvania.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bribeza.music.gp.R;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * Grid adapter over ImageItem entries for ImageFragment. Cells are recycled, and each cell keeps
 * its child views in an ImageItemHolder tag.
 */
final class ImageGridAdapter extends BaseAdapter {
    private ArrayList items;
    private Context context;
    private LayoutInflater inflater;
    final ImageFragment owner;

    public ImageGridAdapter(ImageFragment owner, ArrayList items, Context context) {
    	super();
        this.owner = owner;
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Only the reference is replaced, so later changes to the passed list show up here;
     * notifyDataSetChanged makes the grid re-read count and views.
     */
    public final void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, so ids follow list order and change when items are
        // inserted, removed or replaced.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageItemHolder holder;
        if (convertView == null) {
            holder = new ImageItemHolder();
            convertView = inflater.inflate(R.layout.image_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.image_select_icon);
            holder.shadow = convertView.findViewById(R.id.shadow);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }

        ImageItem item = (ImageItem) getItem(position);
        
        // The thumbnail path wins over the full file path, and each path is wrapped with the
        // loader's file scheme. The drawable fallback also clears the image a recycled cell may
        // still show.
        if (!com.bribeza.base.util.StringUtils.isEmpty(item.thumbPath))   
            ImageLoaderHelper.displayImageWithOptions(ImageDownloader.Scheme.FILE.wrap(item.thumbPath), holder.thumbnail, ImageLoaderHelper.classImageOptions);
        else if (!com.bribeza.base.util.StringUtils.isEmpty(item.filePath))  
            ImageLoaderHelper.displayImageWithOptions(ImageDownloader.Scheme.FILE.wrap(item.filePath), holder.thumbnail, ImageLoaderHelper.classImageOptions);
        else holder.thumbnail.setImageResource(R.drawable.classimage);   
        
        // Both overlays are set on every bind, because a recycled cell may still show the previous
        // item's checked state.
        holder.selectIcon.setVisibility(item.checked ? View.VISIBLE : View.GONE);
        holder.shadow.setVisibility(item.checked ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public final void updateSelectState(int pos) {
        // getChildAt counts only the laid-out children, so the adapter position is shifted by the
        // first visible one. For example, position 12 with first visible 8 gives child 4. pos must
        // be on screen, or no child view is found.
        int firstVisPos = owner.imageGridView.getFirstVisiblePosition();
        View view = owner.imageGridView.getChildAt(pos - firstVisPos);
        ImageItemHolder holder = (ImageItemHolder) view.getTag();
        ImageItem item = (ImageItem) getItem(pos);
        holder.selectIcon.setVisibility(item.checked ? View.VISIBLE : View.GONE);
        holder.shadow.setVisibility(item.checked ? View.VISIBLE : View.GONE);
    }
}
