package com.evrelix.skilltree.util;

public class StringUtils {

  /**
   * This is for the image that we use to display the logged in user's image.
   * @param fellowImageUrl This is the image url as contained and received from the server.
   * @return This is the substring of the image url which is used to display the image on screen
   * without any image resizing.
   */
  public static String formatFellowImageUrl(String fellowImageUrl) {
    // When the URL contains "sz=", everything from the first '?' onward is cut. For example,
    // "a.jpg?sz=50" becomes "a.jpg".
    String sizeParameter = "sz=";
    if (fellowImageUrl.contains(sizeParameter)) {
      fellowImageUrl = fellowImageUrl.substring(0, fellowImageUrl.indexOf('?'));
    }
    return fellowImageUrl;
  }

  /**
   * Trims float to String.
   * @param progress Progress value to be trimmed.
   * @return Trimmed float as a String.
   */
  public static String formatProgress(float progress) {
    // Rounds to the nearest whole number, with halves going up. For example, 42.5f gives "43" and
    // 42.4f gives "42".
    return String.valueOf(Math.round(progress));
  }

  /**
   * Check for empty values or string representation of not availability.
   * @param value String to be evaluated.
   * @return boolean result
   */
  public static boolean isAvailable(String value) {
    // value must not be null. The "n/a" match is case-sensitive.
    return !value.isEmpty() && !value.equals("n/a");
  }
}
