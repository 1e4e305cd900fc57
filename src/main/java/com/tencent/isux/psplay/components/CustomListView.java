/*
 * ListView that also stores a row position and that row's view for each of three roles: last
 * clicked, last long-clicked and needing update. It keeps these values only through getters and
 * setters. The adapter in this package reads the last-clicked position in getView and updates the
 * last-clicked view when it starts that row's spinner.
 */
package com.tencent.isux.psplay.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class CustomListView extends ListView {

	/**
	 * Fields are volatile so a value written on one thread is seen by reads on another.
	 */
	private volatile View mView_lastLongClickedItem = null;
	private volatile View mView_lastClickedItem = null;
	private volatile View mView_needUpdatedItem = null;

	/**
	 * -1 means no row holds that role, since valid adapter positions start at 0, so getView's
	 * position comparison never matches it.
	 */
	private volatile int pos_lastLongClickedItem = -1;
	private volatile int pos_lastClickedItem = -1;
	private volatile int pos_needUpdatedItem = -1;

	public CustomListView(final Context context) {
		super(context);

		// The constructors repeat the field initializers, so every instance starts with null views
		// and -1 positions whichever constructor runs.
		mView_lastLongClickedItem = null;
		mView_lastClickedItem = null;
		mView_needUpdatedItem = null;

		pos_lastLongClickedItem = -1;
		pos_lastClickedItem = -1;
		pos_needUpdatedItem = -1;
	}

	public CustomListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		mView_lastLongClickedItem = null;
		mView_lastClickedItem = null;
		mView_needUpdatedItem = null;

		pos_lastLongClickedItem = -1;
		pos_lastClickedItem = -1;
		pos_needUpdatedItem = -1;
	}

	public CustomListView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		mView_lastLongClickedItem = null;
		mView_lastClickedItem = null;
		mView_needUpdatedItem = null;

		pos_lastLongClickedItem = -1;
		pos_lastClickedItem = -1;
		pos_needUpdatedItem = -1;
	}

	public View get_mView_lastClickedItem() {
		return mView_lastClickedItem;
	}

	public View get_mView_lastLongClickedItem() {
		return mView_lastLongClickedItem;
	}

	public View get_mView_needUpdatedItem() {
		return mView_needUpdatedItem;
	}

	public int get_pos_lastClickedItem() {
		return pos_lastClickedItem;
	}

	public int get_pos_lastLongClickedItem() {
		return pos_lastLongClickedItem;
	}

	public int get_pos_needUpdatedItem() {
		return pos_needUpdatedItem;
	}

	public void set_mView_lastClickedItem(View view) {
		this.mView_lastClickedItem = view;
	}

	public void set_mView_lastLongClickedItem(View view) {
		this.mView_lastLongClickedItem = view;
	}

	public void set_mView_needUpdatedItem(View view) {
		this.mView_needUpdatedItem = view;
	}

	public void set_pos_lastClickedItem(int pos) {
		this.pos_lastClickedItem = pos;
	}

	public void set_pos_lastLongClickedItem(int pos) {
		this.pos_lastLongClickedItem = pos;
	}

	public void set_pos_needUpdatedItem(int pos) {
		this.pos_needUpdatedItem = pos;
	}

}
