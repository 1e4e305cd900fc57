/*
 * Runnable that refreshes the preview with the value PreviewActivity.refreshRemainingMs holds at
 * run time, which is 0 after the message handler resets the timer.
 */
package com.tencent.isux.psplay;

final class ShowPreviewRunnable implements Runnable
{
  final PreviewActivity activity;

  ShowPreviewRunnable(PreviewActivity previewactivity)
  {
    activity = previewactivity;
  }

  public final void run()
  {
    activity.refreshPreview(PreviewActivity.refreshRemainingMs);
  }
}
