package com.evrelix.skilltree.util;

/**
 * This file contains fields to be used across the entire Application.
 */
public class ApplicationConstants {
  /**
   * The value ends with '/' so request paths can be appended directly.
   */
  public static final String END_POINT = "https://api.service.example/";

  /**
   * Timeout duration for requests.
   */
  public static final int CONNECT_TIMEOUT = 60000;
  public static final int WRITE_TIMEOUT = 60000;
  public static final int READ_TIMEOUT = 60000;

}
