package com.tencent.isux.psplay.components;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The guide's pager: the support library's ViewPager, taking an ObservablePagerAdapter and telling
 * a PageSelectedListener which page became selected.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter reports its data changes through its DataSetListener, which calls dataSetChanged.
     */
    public void setAdapter(ObservablePagerAdapter adapter) {
        super.setAdapter(adapter);
        adapter.observer = new ViewPagerDataListener(this);
    }

    /**
     * Rebuilds the pages from the adapter and stays on the current page, or on the last one when
     * fewer pages are left.
     */
    void dataSetChanged() {
        int item = getCurrentItem();
        super.setAdapter(getAdapter());
        setCurrentItem(item, false);
    }

    public void setOnPageChangeListener(final PageSelectedListener listener) {
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
    }

    /**
     * Holds the ViewPager's state; SavedStateCreator reads it back with the app's class loader.
     */
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                ParcelableCompat.newCreator(new SavedStateCreator());

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
        }
    }
}
