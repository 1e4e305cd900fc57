package com.tencent.isux.psplay;

import android.os.Message;

final class CaptureScreenshotRunnable implements Runnable
{
  final PreviewActivity activity;

  CaptureScreenshotRunnable(PreviewActivity previewactivity)
  {
    activity = previewactivity;
  }

  public final void run()
  {
    // Runs a single pass, then marks the thread interrupted to leave the loop
    while (!Thread.currentThread().isInterrupted())
    {
      activity.captureScreenshot();
      Thread.currentThread().interrupt();
    }
    // Also reached when the thread was interrupted before starting, in which case captureScreenshot
    // never runs.
    activity.captureTouched = false;
    // 42405 goes to captureHandler last, after both steps.
    Message message = new Message();
    message.what = 42405;
    activity.captureHandler.sendMessage(message);
  }
}
