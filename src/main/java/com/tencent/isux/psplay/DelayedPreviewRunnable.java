/*
 * Runnable that asks the preview activity to refresh, always passing the fixed argument 30000 ms.
 */
package com.tencent.isux.psplay;

final class DelayedPreviewRunnable implements Runnable
{
  final PreviewActivity activity;

  DelayedPreviewRunnable(PreviewActivity previewactivity)
  {
    activity = previewactivity;
  }

  public final void run()
  {
    activity.refreshPreview(30000L);
  }
}
