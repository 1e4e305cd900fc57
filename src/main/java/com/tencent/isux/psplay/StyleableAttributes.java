/*
 * Attribute tables for custom views: each int[] lists attribute ids in order, and each Name_attr
 * constant gives that attribute's index within its array.
 */
package com.tencent.isux.psplay;

public final class StyleableAttributes
{
  public static final int Panel_animationDuration = 0;
  /**
   * Panel has eight entries, so its indexes run from 0 to 7, and Panel_closedHandle (7) is the
   * last.
   */
  public static final int[] Panel = { 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977 };
  public static final int Panel_closedHandle = 7;
  public static final int Panel_content = 3;
  public static final int Panel_handle = 2;
  public static final int Panel_linearFlying = 4;
  /**
   * frameCount sits at index 0 and duration at index 1, matching ProgressView_frameCount and
   * ProgressView_duration.
   */
  public static final int[] ProgressView = { R.attr.frameCount, R.attr.duration };
  public static final int Panel_openedHandle = 6;
  public static final int Panel_position = 1;
  public static final int ProgressView_duration = 1;
  public static final int Panel_weight = 5;
  public static final int ProgressView_frameCount = 0;
  public static final int[] SmoothButton = { 2130771978, 2130771979, 2130771980, 2130771981 };
  /**
   * Switcher's entry at index 0 equals Panel's entry at index 0, and both animationDuration
   * constants are 0.
   */
  public static final int[] Switcher = { 2130771970, 2130771982, 2130771983, 2130771984 };
  public static final int SmoothButton_transitionDrawable = 0;
  public static final int SmoothButton_transitionDrawableLength = 1;
  public static final int SmoothButton_transitionTextColorDown = 3;
  public static final int SmoothButton_transitionTextColorUp = 2;
  public static final int Switcher_animationDuration = 0;
  public static final int Switcher_decreaseButton = 2;
  public static final int Switcher_idleTimeout = 1;
  public static final int Switcher_increaseButton = 3;
}
