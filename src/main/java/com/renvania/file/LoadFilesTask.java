/*
 * Builds the file list on a background thread from a storage path and publishes it to the
 * fragment. It posts handler message 256 when items exist or 16 when the list is empty, and only
 * while the fragment is active.
 */
package com.renvania.file;

import android.os.AsyncTask;

import java.util.ArrayList;

final class LoadFilesTask extends AsyncTask
{
    final FileListFragment fragment;
    private boolean filesMode = true;
    private boolean pendingCancel = false;
    
    public LoadFilesTask(FileListFragment fragment)
    {
        this.fragment = fragment;
    }

    protected final Object doInBackground(Object[] params)
    {
    	String[] path = (String[])params;
    	ArrayList tempFilesList = new ArrayList();
        if (filesMode) {
            tempFilesList = fragment.loadFilesFromStorage(path[0]);
        } else {
        	tempFilesList = fragment.loadFilesFromFolder(path[0]);
        }
        
        if (fragment.refreshRequested.get()) {
    	  fragment.refreshRequested.set(false);
      }
      
      // Marks that a new list is waiting; FileAdapter.setFiles clears the flag once the list is
      // swapped in.
      fragment.pendingUpdate.set(true);
    
      if (fragment.active.get()) {
    	  fragment.handler.sendEmptyMessage(256);
      }
      
   
      return tempFilesList;
    }

    
    protected final void onPostExecute(Object ObjectFiles)
    {
    	// Runs on the main thread after doInBackground returns, replacing fragment.fileList with
    	// the loaded list.
    	fragment.fileList = (ArrayList)ObjectFiles;
		if (fragment.active.get()) {
			if (!fragment.fileList.isEmpty()) {
				fragment.handler.sendEmptyMessage(256);
			} else {
				fragment.handler.sendEmptyMessage(16);
			}
		}
        super.onPostExecute(fragment.fileList);
    }
    
}
