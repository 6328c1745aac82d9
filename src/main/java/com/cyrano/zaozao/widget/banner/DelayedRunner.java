/*
 * Posts runnables to an Android Handler and keeps each pending post in a lock-guarded doubly
 * linked list anchored at the head node tasks. post and postDelayed wrap the runnable in a
 * TaskNode, and the node's WeakTask is what the Handler actually runs. Running that task unlinks
 * its node before calling the runnable. removeCallbacks looks up a node by runnable identity,
 * unlinks it and cancels its WeakTask on the Handler.
 */
package com.cyrano.zaozao.widget.banner;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * post runnable delay
 */
public class DelayedRunner {

  /**
   * One lock is shared by the head and every node; it must be reentrant because remove calls
   * detach while already holding it.
   */
  private Lock lock = new ReentrantLock();

  private final CallbackHandler handler = new CallbackHandler();

  /**
   * Head of the list. It holds a null runnable, is never detached and only anchors the nodes
   * linked on its prev side.
   */
  @VisibleForTesting
  final TaskNode tasks = new TaskNode(lock, null);

  public final boolean post(@NonNull Runnable r) {
    return handler.post(wrapTask(r));
  }

  public final boolean postDelayed(Runnable r, long delayMillis) {
    return handler.postDelayed(wrapTask(r), delayMillis);
  }

  /**
   * Removing the caller's runnable from the Handler directly would miss, because only its WeakTask
   * was posted.
   */
  public final void removeCallbacks(Runnable r) {
    final WeakTask task = tasks.remove(r);
    if (task != null) {
      handler.removeCallbacks(task);
    }
  }

  private WeakTask wrapTask(@NonNull Runnable runnable) {
    if (runnable == null) {
      throw new NullPointerException("Runnable can't be null");
    }
    final TaskNode node = new TaskNode(lock, runnable);
    tasks.insertAfter(node);
    return node.task;
  }

  /**
   * The no-argument Handler constructor binds it to the Looper of the thread that creates the
   * DelayedRunner.
   */
  private static class CallbackHandler extends Handler {

    private final WeakReference<Callback> callbackRef = null;

    CallbackHandler() {
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      if (callbackRef != null) {
        Callback callback = callbackRef.get();
        if (callback != null) {
          callback.handleMessage(msg);
        }
      }
    }
  }

  static class WeakTask implements Runnable {

    WeakTask(WeakReference<Runnable> r, WeakReference<TaskNode> n) {
      this.runnableRef = r;
      this.nodeRef = n;
    }

    private final WeakReference<Runnable> runnableRef;
    private final WeakReference<TaskNode> nodeRef;

    /**
     * The node is unlinked before the runnable runs, so a runnable that posts itself again, as
     * Banner's auto-scroll task does, gets a fresh node that removeCallbacks can find.
     */
    @Override
    public void run() {
      final Runnable runnable = runnableRef.get();
      final TaskNode node = nodeRef.get();
      if (node != null) {
        node.detach();
      }
      if (runnable != null) {
        runnable.run();
      }
    }
  }

  static class TaskNode {

    public TaskNode(@NonNull Lock lock, @NonNull Runnable runnable) {
      this.runnable = runnable;
      this.lock = lock;
      task = new WeakTask(new WeakReference<>(runnable), new WeakReference<>(this));
    }

    @NonNull
    final Runnable runnable;

    @Nullable
    TaskNode prev;
    @Nullable
    TaskNode next;

    /**
     * Joins the neighbours to each other and clears this node's links, so a second call on a
     * detached node changes nothing. Returns the task so remove can cancel it on the Handler.
     */
    public WeakTask detach() {
      lock.lock();
      try {
        if (this.next != null) {
          this.next.prev = this.prev;
        }
        if (this.prev != null) {
          this.prev.next = this.next;
        }
        this.prev = this.next = null;
      } finally {
        lock.unlock();
      }
      return task;
    }

    /**
     * Links node directly on this node's prev side. Example: with head H and H.prev = A, inserting
     * B gives A ⇄ B ⇄ H, so the newest node is always H.prev.
     */
    public void insertAfter(@NonNull TaskNode node) {
      lock.lock();
      try {
        if (this.prev != null) {
          this.prev.next = node;
        }
        node.prev = this.prev;
        this.prev = node;
        node.next = this;
      } finally {
        lock.unlock();
      }
    }

    @NonNull
    final WeakTask task;

    @NonNull
    Lock lock;

    /**
     * Walks back from the head's prev, newest first, and detaches only the first node whose
     * runnable is the same object; earlier posts of that runnable stay linked and scheduled.
     */
    @Nullable
    public WeakTask remove(Runnable runnable) {
      lock.lock();
      try {
        TaskNode current = prev;
        while (current != null) {
          if (current.runnable == runnable) {
            return current.detach();
          }
          current = current.prev;
        }
      } finally {
        lock.unlock();
      }
      return null;
    }
  }
}
