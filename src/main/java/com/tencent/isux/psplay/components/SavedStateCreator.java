/*
 * Parcel callbacks: createFromParcel rebuilds a CustomViewPager.SavedState with the supplied class
 * loader, and newArray allocates a SavedState array of the requested size.
 */
package com.tencent.isux.psplay.components;

import android.os.Parcel;

// creates CustomViewPager.SavedState instances from parcels
final class SavedStateCreator implements android.support.v4.os.ParcelableCompatCreatorCallbacks {
    SavedStateCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel in, ClassLoader loader) {
        return new CustomViewPager.SavedState(in, loader);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CustomViewPager.SavedState[size];
    }
}
