/*
 * Small static helpers for joining strings, scaling integers and naming request types.
 */
package com.dordafen.metro;

public final class Utils {
   public static String joinParts(String first, int middle, String last, int end) {
      return first + middle + last + end;
   }

   public static String appendBoth(StringBuilder sb, String first, String second) {
      return sb.append(first).append(second).toString();
   }

   /**
    * Multiplies before the integer division, so 7, 3, 2, 1 gives 21 / 2 = 10, plus 1 = 11.
    */
   public static int scaleAndOffset(int value, int numerator, int denominator, int offset) {
      return value * numerator / denominator + offset;
   }

   /**
    * Codes 1 and 2 get names; any other value returns the four-letter string "null", not a null
    * reference.
    */
   public static String describeRequestType(int requestType) {
      switch(requestType) {
         case 1:
            return "RUN_AS_NON_EXPEDITED_WORK_REQUEST";
         case 2:
            return "DROP_WORK_REQUEST";
      }
      return "null";
   }
}
