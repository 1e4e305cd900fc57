package com.tencent.isux.psplay;

final class SubscribeThreadRunnable implements Runnable
{
  final PreviewActivity activity;

  SubscribeThreadRunnable(PreviewActivity previewactivity)
  {
    activity = previewactivity;
  }

  /**
   * notifySubscribeThread runs at most once; if interrupted on entry it is skipped. subscribeThread must be
   * set before this runs.
   */
  public final void run()
  {
    String s = "Subscribe Thread ID = " + activity.subscribeThread.getId() + ", enter run()...";
    // Runs a single pass, then marks the thread interrupted to leave the loop
    while (!Thread.currentThread().isInterrupted())
    {
      activity.notifySubscribeThread();
      Thread.currentThread().interrupt();
    }
    String s1 = "Subscribe Thread ID = " + activity.subscribeThread.getId() + ", exit run()...";
  }
}
