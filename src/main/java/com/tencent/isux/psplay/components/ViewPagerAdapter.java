/*
 * Pager adapter whose pages are the View objects of the given list, added to and removed from the
 * ViewPager by position.
 */
package com.tencent.isux.psplay.components;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public final class ViewPagerAdapter extends android.support.v4.view.PagerAdapter {

	/**
	 * Every element must be a View, because instantiateItem casts it.
	 */
	private List items = null;

	private HistoryDataProvider currentTransaction = null;

	public ViewPagerAdapter(final List items) {
		this.items = items;
		currentTransaction = null;
	}

	// 页面数量
	@Override
	public final int getCount() {
		return items.size();
	}

	// 把对应位置的页面加入容器
	@Override
	public final Object instantiateItem(final View container, final int position) {
		
		View view = (View) items.get(position);
		((ViewPager) container).addView(view);
		return view;
	}

	// 把页面从容器中移除
	@Override
	public final void destroyItem(final View container, final int position, final Object object) {
		
		((ViewPager) container).removeView((View) object);
	}

	// 页面本身即为对应的对象
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public final Parcelable saveState() {
		return super.saveState();
	}
	
	@Override
	public final int getItemPosition(Object object){
		// POSITION_NONE makes the pager drop and re-create every page after notifyDataSetChanged,
		// so changes to the list show up at once.
		return POSITION_NONE;
	}
}
