/*
 * Lets callers run work either on a Looper's thread or inline. create returns RealHandlerWrapper
 * for a non-null looper and the synchronous base class for null, and isSynchronous reports which
 * of the two is in use.
 */
package com.oblera.pulse.tracker.internal.threads;

import android.os.Handler;
import android.os.Looper;

public class HandlerWrapper {

  public static HandlerWrapper create(Looper looper) {
    if (looper != null) {
      return new RealHandlerWrapper(looper);
    } else {
      return new HandlerWrapper();
    }
  }

  public boolean isSynchronous() {
    return true;
  }

  public Runnable post(Runnable runnable) {
    runnable.run();
    return runnable;
  }

  /**
   * The delay is ignored and the runnable runs at once on the caller's thread.
   */
  public void postDelayed(Runnable runnable, long delayMs) {
    runnable.run();
  }

  public void removeCallbacks(Runnable runnable) {}

  public static class RealHandlerWrapper extends HandlerWrapper {

    private final Handler handler;

    public RealHandlerWrapper(Looper looper) {
      super();
      this.handler = new Handler(looper);
    }

    public boolean isSynchronous() {
      return false;
    }

    /**
     * Returns the same runnable so the caller can later pass it to removeCallbacks.
     */
    public Runnable post(Runnable runnable) {
      handler.post(runnable);
      return runnable;
    }

    public void postDelayed(Runnable runnable, long delayMs) {
      handler.postDelayed(runnable, delayMs);
    }

    public void removeCallbacks(Runnable runnable) {
      handler.removeCallbacks(runnable);
    }
  }
}
