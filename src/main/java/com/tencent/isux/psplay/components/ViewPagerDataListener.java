package com.tencent.isux.psplay.components;

final class ViewPagerDataListener implements DataSetListener {
    final CustomViewPager pager;

    private ViewPagerDataListener(CustomViewPager pager) {
        this.pager = pager;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    ViewPagerDataListener(CustomViewPager pager, byte marker) {
        this(pager);
    }

    @Override
    public final void onDataChanged() {
        pager.dataSetChanged();
    }
}
