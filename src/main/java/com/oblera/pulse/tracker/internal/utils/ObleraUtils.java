/*
 * Formats identifiers, timestamps and coordinates in fixed, locale-independent forms. Identifiers
 * fill the sdrn pattern with a subject and an identifier. Timestamps are written and parsed with
 * one UTC millisecond pattern, so parseDate reads back what formatDate writes. Coordinates are
 * rounded to at most three decimals.
 */
package com.oblera.pulse.tracker.internal.utils;


import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ObleraUtils {

  /**
   * SimpleDateFormat and DecimalFormat keep mutable state and are not thread-safe, so each thread
   * gets its own instance, built by initialValue on first use.
   */
  private static final ThreadLocal<SimpleDateFormat> TIMESTAMP_FORMAT =
      new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
          final SimpleDateFormat format =
              new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
          // The pattern writes a literal Z instead of the zone, so the formatter must use UTC for
          // that suffix to hold; parsing likewise reads the text as UTC.
          format.setTimeZone(TimeZone.getTimeZone("UTC"));
          return format;
        }
      };

  private static final ThreadLocal<DecimalFormat> DECIMAL_FORMAT =
      new ThreadLocal<DecimalFormat>() {
        @Override
        public DecimalFormat initialValue() {
          final DecimalFormat format =
              (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
          format.setRoundingMode(RoundingMode.HALF_UP);
          // Locale.US fixes "." as the decimal separator, "#" places drop trailing zeros, and
          // HALF_UP rounds ties upward: 59.9126 gives "59.913" and 10.0 gives "10".
          format.applyPattern("#.###");
          return format;
        }
      };

  private static final String APPLICATION_SIGNATURE = "sdrn:%s:application:%s";
  private static final String CLIENT_ID = "sdrn:%s:client:%s";
  private static final String ENVIRONMENT_ID = "sdrn:%s:environment:%s";
  private static final String SESSION_ID = "sdrn:%s:session:%s";
  private static final String USER_ID = "sdrn:%s:user:%s";

  private ObleraUtils() {}

  public static String formatApplicationSignature(String subject, String identifier) {
    // sdrn:<subject>:application:<identifier>
    return String.format(Locale.US, APPLICATION_SIGNATURE, subject, identifier);
  }

  public static String formatClientId(String subject, String identifier) {
    // sdrn:<subject>:client:<identifier>
    return String.format(Locale.US, CLIENT_ID, subject, identifier);
  }

  public static String formatDate(Date date) {
    return TIMESTAMP_FORMAT.get().format(date);
  }

  public static String formatEnvironmentId(String subject, String identifier) {
    // sdrn:<subject>:environment:<identifier>
    return String.format(Locale.US, ENVIRONMENT_ID, subject, identifier);
  }

  public static String formatSessionId(String subject, String identifier) {
    // sdrn:<subject>:session:<identifier>
    return String.format(Locale.US, SESSION_ID, subject, identifier);
  }

  public static String formatUserId(String subject, String identifier) {
    // sdrn:<subject>:user:<identifier>
    return String.format(Locale.US, USER_ID, subject, identifier);
  }

  /**
   * Throws ParseException when the start of the text does not match the timestamp pattern.
   */
  public static Date parseDate(String value) throws ParseException {
    return TIMESTAMP_FORMAT.get().parse(value);
  }

  public static String truncateCoordinate(final double value) {
    return DECIMAL_FORMAT.get().format(value);
  }
}
