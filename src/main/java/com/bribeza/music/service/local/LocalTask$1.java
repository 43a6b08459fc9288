package com.bribeza.music.service.local;

final class LocalTask$1
  extends Thread
{
  final LocalTask task;
  
  LocalTask$1(LocalTask paramLocalTask)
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
