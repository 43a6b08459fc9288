/*
 * Runs one LocalTask on a separate thread. execute happens first, and then the task's state is set
 * to 2 on that same thread.
 */
package com.bribeza.music.service.local;

final class LocalTaskThread
  extends Thread
{
  final LocalTask task;
  
  LocalTaskThread(LocalTask paramLocalTask)
  {
    this.task = paramLocalTask;
  }
  
  /**
   * state becomes 2 only when execute returns normally; if it throws, state is left unchanged.
   */
  public final void run()
  {
    this.task.execute();
    this.task.state = 2;
  }
}
