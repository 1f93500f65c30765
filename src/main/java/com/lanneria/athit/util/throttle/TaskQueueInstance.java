/*
 * Process-wide TaskQueue, created on the first getInstance call through the holder-class idiom.
 */
package com.lanneria.athit.util.throttle;

public class TaskQueueInstance extends TaskQueue {

  private static class Holder {
    private static final TaskQueueInstance INSTANCE = new TaskQueueInstance();
  }

  public static TaskQueueInstance getInstance() {
    return Holder.INSTANCE;
  }

  private TaskQueueInstance() {}
}
