package com.bribeza.music.service.local;

/**
 * Base of the work units. state starts at 0, and exclusive stays false unless a subclass sets it.
 */
public abstract class LocalTask
{
  boolean exclusive = false;
  String name = "";
  int state = 0;
  
  LocalTask(String paramString)
  {
    this.name = paramString;
  }
  
  public abstract void execute();

  /**
   * Runs execute on a thread of its own; LocalTaskThread marks the task finished when it returns.
   */
  final void start()
  {
    new LocalTaskThread(this).start();
  }
}
