/*
 * Small string helpers for byte length in a charset, emptiness, base-URL checks and replacing
 * non-alphanumerics.
 */
package com.oblera.pulse.tracker.internal.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public final class TextUtils {

  private TextUtils() {}

  public static int getByteLength(final String input, final Charset charset) {
    if (input == null) {
      return 0;
    }
    return input.getBytes(charset).length;
  }

  public static boolean isEmpty(final CharSequence str) {
    return str == null || str.length() == 0;
  }

  public static boolean isValidBaseUrl(final String url) {
    try {
      new URL(url);
    } catch (MalformedURLException e) {
      return false;
    }
    return url.endsWith("/");
  }

  public static String replaceAnyNonCharacterOrNonNumberWithSeparator(final String input,
                                                                     final String separator) {
    // Every character outside ASCII letters and digits is replaced, accented letters included; the
    // separator is a regex replacement, so "$" or "\" in it have special meaning.
    return input.replaceAll("[^A-Za-z0-9]", separator);
  }
}
