/*
 * Runs tasks on a pool of three to four threads with a 500-slot queue. Tasks rejected once the
 * pool is full are parked in an unbounded pending queue, and a single scheduler thread feeds them
 * back one per second, starting as soon as an instance is built. Null tasks are ignored.
 */
package com.lanneria.athit.util.throttle;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue {

  private final Queue<Runnable> pending = new ConcurrentLinkedQueue<Runnable>();

  private final RejectedExecutionHandler rejectionHandler =
      new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(final Runnable runnable, final ThreadPoolExecutor executor) {
          // Overflowing tasks go to the tail of pending instead of being dropped.
          pending.offer(runnable);
        }
      };

  private final Runnable drainTask =
      new Runnable() {
        @Override
        public void run() {
          if (hasPending()) {
            // Only one task per tick is resubmitted; if the pool is still full it is rejected back
            // into pending.
            executor.execute(pending.poll());
          }
        }
      };

  private boolean hasPending() {
    return !pending.isEmpty();
  }

  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  protected final ScheduledFuture<?> drainFuture =
      scheduler.scheduleAtFixedRate(drainTask, 0, 1000, TimeUnit.MILLISECONDS);

  private final ThreadPoolExecutor executor =
      new ThreadPoolExecutor(
          3, 4, 5000, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(500), rejectionHandler);

  public void execute(final Runnable runnable) {
    if (runnable != null) {
      executor.execute(runnable);
    }
  }
}
