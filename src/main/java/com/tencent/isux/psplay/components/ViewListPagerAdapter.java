package com.tencent.isux.psplay.components;

import android.os.Parcelable;
import android.view.View;

import java.util.List;

/**
 * The <code>PagerAdapter</code> uses a list of traditional <code>android.view.View</code> instances
 * to display the user interface for the pages.
 */
public final class ViewListPagerAdapter extends ObservablePagerAdapter {
  /**
   * The list is held, not copied, so later changes the caller makes to it show up in getCount and
   * instantiateItem.
   */
  private List views;

  /**
   * Initializes a new instance of <code>ViewListPagerAdapter</code>.
   * The list of views that represent the pages of this adapter. This list is
   * not copied.
   */
  public ViewListPagerAdapter(List views) {
    this.views = views;
  }

  @Override
  public final int getCount() {
          return views.size();
  }

  @Override
	public final Object instantiateItem(View container, int position) {
      // The page object is the view itself, which lets isViewFromObject compare by identity.
      View view = (View) views.get(position);
      CustomViewPager viewPager = (CustomViewPager) container;
      viewPager.addView(view);
      return view;
  }

  @Override
	public final void destroyItem(View container, int position, Object object) {
      CustomViewPager viewPager = (CustomViewPager) container;
      viewPager.removeView((View) object);
  }

  // -2: no item keeps a known position.
  @Override
  public final int getItemPosition(Object object) {
          return POSITION_NONE;
  }

  @Override
  public final boolean isViewFromObject(View view, Object object) {
          // This holds because instantiateItem returns the same view it adds to the pager.
          return view == object;
  }

  @Override
  public final Parcelable saveState() {
          return null;
  }
}
