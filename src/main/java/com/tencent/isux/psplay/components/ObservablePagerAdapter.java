package com.tencent.isux.psplay.components;

import android.os.Parcelable;
import android.view.View;

/**
 * notifyDataSetChanged forwards data changes to an optional DataSetListener and does nothing when none is set.
 */
public abstract class ObservablePagerAdapter extends android.support.v4.view.PagerAdapter {
    DataSetListener observer;

    @Override
    public abstract int getCount();

    @Override
    public abstract boolean isViewFromObject(View view, Object object);

    @Override
    public abstract Parcelable saveState();

    @Override
    public int getItemPosition(Object object) {
        // Returns -1 unless a subclass overrides it.
        return POSITION_UNCHANGED;
    }

    // forwards data changes to the registered listener
    @Override
    public final void notifyDataSetChanged() {
        if (null != observer) {
            observer.onDataChanged();
        }
    }
}
