/*
 * DataSetListener that forwards each adapter data-change notification to its CustomViewPager's
 * dataSetChanged method.
 */
package com.tencent.isux.psplay.components;

final class ViewPagerDataListener implements DataSetListener {
    final CustomViewPager pager;

    ViewPagerDataListener(CustomViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onDataChanged() {
        pager.dataSetChanged();
    }
}
