/*
 * Sorts the provider's item maps for updateArrayListData by their stored modification-time
 * strings; compare never reads the held provider reference.
 */
package com.tencent.isux.psplay.components;

import java.util.Comparator;
import java.util.HashMap;

final class HistoryTimeComparator implements Comparator {
   final HistoryDataProvider outer;

   HistoryTimeComparator(HistoryDataProvider provider) {
      this.outer = provider;
   }

   // Newest first: compares the stored modification times in reverse order.
   @Override
   public final int compare(Object first, Object second) {
      // Both arguments must be HashMaps carrying the time key, otherwise the casts or compareTo
      // throw.
      String firstTime = (String)((HashMap)first).get("imgFileLastModifiedTime");
      String secondTime = (String)((HashMap)second).get("imgFileLastModifiedTime");
      return secondTime.compareTo(firstTime);
   }
}
