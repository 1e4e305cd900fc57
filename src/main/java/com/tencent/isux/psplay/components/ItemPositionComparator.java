/*
 * Sorts PageItemInfo objects by ascending position using subtraction; any other argument type
 * throws ClassCastException.
 */
package com.tencent.isux.psplay.components;

import java.util.Comparator;

final class ItemPositionComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2) {
        PageItemInfo item1 = (PageItemInfo) object1;
        PageItemInfo item2 = (PageItemInfo) object2;
        return item1.position - item2.position;
    }
}
