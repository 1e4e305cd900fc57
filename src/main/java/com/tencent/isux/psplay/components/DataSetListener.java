/*
 * Callback that an ObservablePagerAdapter invokes from notifyDataSetChanged when its data changes.
 */
package com.tencent.isux.psplay.components;

interface DataSetListener {
    void onDataChanged();
}
