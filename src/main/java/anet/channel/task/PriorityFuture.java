/*
 * Wraps a Runnable with a priority, orders it against other instances, and when run forwards it to
 * the high-priority pool for priorities up to 6 or to the low-priority pool otherwise, keeping
 * that pool's Future so cancel can reach it. A rejected submission raises the priority value and
 * reschedules this same object after a delay.
 */
package anet.channel.task;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class PriorityFuture implements Comparable, Runnable, Future {
    Runnable task = null;
    int priority = 0;
    long createdAt = System.currentTimeMillis();

    volatile boolean cancelled = false;

    volatile Future<?> future = null;


    public PriorityFuture(Runnable task, int priority) {
        this.task = task;
        // Negative priorities are clamped to 0, the most urgent value.
        this.priority = priority < 0 ? 0 : priority;
        createdAt = System.currentTimeMillis();
    }

    /**
     * Orders by priority value (smaller first), then by creation time
     * (later created first).
     */
    public int comparePriority(PriorityFuture another) {
        // Example: with equal priorities, this created at 1000 and another at 1200 gives 200, so
        // this sorts after the newer one.
        return this.priority != another.priority ? this.priority - another.priority : (int) (another.createdAt - this.createdAt);
    }

    @Override
    public int compareTo(Object another) {
        return comparePriority((PriorityFuture) another);
    }

    @Override
    public synchronized void run() {
        try {
            if (!cancelled) {
                if (priority <= 6) {
                    future = ThreadPools.getHighPriorityExecutor().submit(task);
                } else {
                    future = ThreadPools.getLowPriorityExecutor().submit(task);
                }
            }
        } catch (RejectedExecutionException e) {
            //自动修改优先级，将任务重新提交一次
            priority++;
            // Example: a task rejected at priority 6 becomes 7, waits (7+1)*500 = 4000 ms, then
            // goes to the low-priority pool.
            TaskScheduler.schedule(this, (priority + 1) * 500, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before future is checked, and both methods are synchronized, so a run
        // after cancel submits nothing.
        cancelled = true;
        if (future != null) {
            return future.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        throw new RuntimeException("NOT SUPPORT!");
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        throw new RuntimeException("NOT SUPPORT!");
    }
}
