/*
 * Pairs an item object with its position and a selected flag.
 */
package com.tencent.isux.psplay.components;

final class PageItemInfo {
    Object item;
    int position;
    boolean selected;
}
