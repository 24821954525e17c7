/*
 * Orders StationInfoPanel objects by ascending distance, so a sort puts the nearest first; equal
 * distances compare as 0.
 */
package com.dordafen.metro;

import java.util.Comparator;

public final class DistanceComparator implements Comparator {
   @Override public final int compare(Object o1, Object o2) {
      StationInfoPanel a = (StationInfoPanel)o1;
      StationInfoPanel b = (StationInfoPanel)o2;
      if (a.distance > b.distance) {
         return 1;
      }
      else if (a.distance < b.distance) {
         return -1;
      }
      else {
         return 0;
      }
   }
}
