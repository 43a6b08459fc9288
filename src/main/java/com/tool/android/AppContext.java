/*
 * Keeps one application Context in a static field; checkInitialized fails through Preconditions
 * while that field is still null.
 */
package com.tool.android;

import android.content.Context;

import com.tool.util.Preconditions;

public final class AppContext
{
  public static Context appContext;

  public static void checkInitialized()
  {
	boolean bool;
	
    if (appContext != null)
    	bool =  true;
    else 
    	bool = false;
    Preconditions.checkArgument(bool, "sAppContext can't be null, call init() first");
  }
}
