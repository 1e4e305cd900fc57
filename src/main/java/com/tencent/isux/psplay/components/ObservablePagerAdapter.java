package com.tencent.isux.psplay.components;

import android.os.Parcelable;
import android.view.View;

/**
 * d() forwards data changes to an optional DataSetListener and does nothing when none is set.
 */
public abstract class ObservablePagerAdapter extends android.support.v4.view.v {
    DataSetListener observer;

    @Override
    public abstract int a();

    @Override
    public abstract boolean a(View view, Object object);

    @Override
    public abstract Parcelable b();

    @Override
    public int c() {
        // Returns -1 unless a subclass overrides it.
        return -1;
    }

    // forwards data changes to the registered listener
    @Override
    public final void d() {
        if (null != observer) {
            observer.onDataChanged();
        }
    }
}
