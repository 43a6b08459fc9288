/*
 * Backs the file list of a FileListFragment: each FileItem becomes a row showing either a folder
 * name, or a file's name, readable size, type icon and check box. Rows are recycled through a
 * ViewHolder kept in the view tag. Reloaded lists arrive through setFiles, which swaps the data
 * under the fragment's lock and clears the fragment's pendingUpdate flag. Media rows ask the
 * fragment and the MediaStore for thumbnails and hand them to the shared ImageLoader with the
 * fragment's display options.
 */
package com.renvania.file;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvania.c.AppFlags;
import com.renvania.c.SettingsStore;
import com.bribeza.music.gp.R;

import java.util.ArrayList;

public final class FileAdapter extends BaseAdapter
{
    /**
     * Raw list whose elements are FileItem objects; setFiles replaces it whole, and nothing here
     * edits it in place.
     */
    private ArrayList files;
    private LayoutInflater inflater;
    final FileListFragment fragment;
    
    public FileAdapter(FileListFragment fragment, ArrayList fileList)
    {
        this.fragment = fragment;
        files = fileList;
        // The fragment must be attached when the adapter is built, since the inflater takes its
        // context from getActivity.
        inflater = LayoutInflater.from(fragment.getActivity());
    }

    public final void refreshCheckIcon(int position)
    {
        // List children exist only for visible rows and are indexed from the first visible one:
        // position 12 with first visible 10 reads child 2, so position must be on screen.
        int first = fragment.listView.getFirstVisiblePosition();
        View view = fragment.listView.getChildAt(position - first);
        FileItem item = (FileItem)files.get(position);
        ((ViewHolder)view.getTag()).checkIcon.setImageResource(((item.checked) ? R.drawable.check : R.drawable.checkbox));
    }

    public final void setFiles(ArrayList fileList)
    {
    	// Locking on the fragment makes the list swap and the pendingUpdate reset, which
    	// LoadFilesTask sets true, one step for any other code locking the same object.
    	synchronized (fragment) {
    		files = fileList;
    		notifyDataSetChanged();
    		fragment.pendingUpdate.set(false);
		}
    }

    @Override
    public final int getCount()
    {
    	if (AppFlags.enabled) {
    		String debug = "get count :" + files.size();
    	}
        return files.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return files.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // Ids are positions, so they do not stay stable across setFiles calls.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        FileItem file = (FileItem)getItem(position);
        ViewHolder holder;
        // A new row inflates its layout once and caches its child views; a recycled row reuses the
        // cached holder.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.file_item, parent,false);
            holder.icon = ((ImageView)convertView.findViewById(R.id.item_image));
            holder.folderNameView =(TextView)convertView.findViewById(R.id.folder_name);
            holder.fileNameView =(TextView)convertView.findViewById(R.id.file_name);
            holder.fileSizeView =(TextView)convertView.findViewById(R.id.file_size);
            holder.checkIcon = ((ImageView)convertView.findViewById(R.id.file_check));
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // A non-null folderName marks a folder row: only the name and folder icon show, with no
        // size or check box.
        if (file.folderName != null)
        {
            holder.folderNameView.setVisibility(View.VISIBLE);
            holder.fileNameView.setVisibility(View.GONE);
            holder.fileSizeView.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.file);
            holder.folderNameView.setText(file.folderName);
            holder.checkIcon.setVisibility(View.GONE);
        }
        else
        {
            holder.folderNameView.setVisibility(View.GONE);
            holder.fileNameView.setVisibility(View.VISIBLE);
            holder.fileSizeView.setVisibility(View.VISIBLE);
            holder.fileNameView.setText(file.fileName);
            // fileSize must be a decimal byte count that fits in a long, or Long.valueOf
            // throws. For example, "5242880" gives 5120 KB, which shows as 5.0 MB.
            float size = (float)Long.valueOf(file.fileSize) / 1024;
            // Sizes above 1024 KB become MB and above 1024 MB become GB; for example 3145728 KB is
            // 3072 MB and is passed as 3.0 GB, while sizes up to 1024 KB show as whole KB.
            if (size > 1024) {
            	size /= 1024;
            	if (size > 1024) {
                    holder.fileSizeView.setText(String.format(fragment.getResources().getString(R.string.size_GB), size / 1024));
            	} else {
                    holder.fileSizeView.setText(String.format(fragment.getResources().getString(R.string.size_MB), size));
            	}
            } else {
                holder.fileSizeView.setText(String.format(fragment.getResources().getString(R.string.size_KB), (int)size));
            }
            holder.checkIcon.setVisibility(View.VISIBLE);
            // The type code from SettingsStore.fileTypeOf picks the icon; codes 1 and 3 try a real
            // thumbnail first.
            switch (SettingsStore.fileTypeOf(file.fileName))
            { 
                case 2: 
                  holder.icon.setImageResource(R.drawable.music);
                  break;
                case 3: 
                  // show the video thumbnail when one is found, else the default icon
                  String mp = fragment.findMediaPath(file.filePath);
                  // A non-null media path means a video thumbnail is available and is loaded from
                  // that path with videoOptions.
                  if (mp != null) {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(fragment.findMediaPath(file.filePath)), holder.icon, fragment.videoOptions);
                  } else {
                    holder.icon.setImageResource(R.drawable.video);
                  }
                  break;
                case 1: 
                  String filePath = file.filePath; 
                  ContentResolver cr = fragment.getActivity().getContentResolver();  
                  String[] projection = {  
                          MediaStore.Images.ImageColumns.DATA,  
                          MediaStore.Images.ImageColumns._ID};  
                  // Matches the MediaStore row whose DATA column equals this file's path; its _ID
                  // then keys the thumbnail lookup.
                  String selection = MediaStore.Images.ImageColumns.DATA + "=?";  
                  String[] selectionArgs = new String[] { filePath };  
                  String imageUrl = null;  
                  // get image  
                  Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                          projection, selection, selectionArgs, null);  
                  if (cursor != null && cursor.moveToFirst()) {  
                      String id = cursor.getString(cursor  
                              .getColumnIndex(MediaStore.Images.ImageColumns._ID));  
                      projection = new String[] { MediaStore.Images.ImageColumns.DATA };  
                      selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";  
                      selectionArgs = new String[] { id };  
                      
                      // get image thumbnail  
                      Cursor thumbCursor = cr.query(  
                              MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,  
                              projection, selection, selectionArgs, null);  
                      if (thumbCursor != null && thumbCursor.moveToFirst()) {  
                          int ringtoneIndex = thumbCursor.getColumnIndex(  
                                  MediaStore.Images.ImageColumns.DATA);  
                          thumbCursor.moveToFirst();  
                          imageUrl = thumbCursor.getString(ringtoneIndex);  
                      }  
                      // Each cursor is closed once read, the thumbnail cursor first and then the
                      // image cursor.
                      if (null != thumbCursor) {  
                          thumbCursor.close();  
                      }  
                  }  
                  if (null != cursor) {  
                      cursor.close();  
                  }
                  // When a thumbnail row exists, the image file itself is shown through the
                  // ImageLoader with imageOptions; otherwise the static image icon is used.
                  if (null != imageUrl) {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file.filePath), holder.icon, fragment.imageOptions);
                  } else {
          			  holder.icon.setImageResource(R.drawable.image);
          		    }
          		     
                  break;
                case 4: 
                  holder.icon.setImageResource(R.drawable.txt);
                  break;
                case 0: 
                  holder.icon.setImageResource(R.drawable.app);
                  break;
                case 5: 
                  holder.icon.setImageResource(R.drawable.zip);
                  break;
                case 7: 
                  holder.icon.setImageResource(R.drawable.unknown);
      		      break;
            }
    
            // Paths held in the fragment's selectedPaths force the item checked, so a selection
            // still shows after the list is reloaded with new FileItem objects.
            if(fragment.selectedPaths.contains(file.filePath))
                file.checked = true;
    
            holder.checkIcon.setImageResource(
                (file.checked ? R.drawable.check : R.drawable.checkbox));
        }
 
        return convertView;
    }
 
}
