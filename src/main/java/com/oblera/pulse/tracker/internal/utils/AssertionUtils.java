/*
 * Each check throws AssertionError when it fails and returns quietly when it passes, and each
 * comes in a deprecated form without a message and a form that takes one. Equality checks go
 * through ObjectUtils.equals, and a null message produces an AssertionError with no detail
 * message.
 */
package com.oblera.pulse.tracker.internal.utils;

@SuppressWarnings("WeakerAccess")
public final class AssertionUtils {

  private AssertionUtils() {}

  /**
   * Throws an AssertionError that carries no message, so a failure shows only the stack trace.
   */
  @Deprecated
  public static void assertEquals(Object expected, Object actual) {
    if (!ObjectUtils.equals(expected, actual)) {
      throw new AssertionError();
    }
  }

  @Deprecated
  public static void assertFalse(boolean expression) {
    if (expression) {
      throw new AssertionError();
    }
  }

  @Deprecated
  public static void assertNotEquals(Object unexpected, Object actual) {
    if (ObjectUtils.equals(unexpected, actual)) {
      throw new AssertionError();
    }
  }

  @Deprecated
  public static void assertNotNull(Object object) {
    if (object == null) {
      throw new AssertionError();
    }
  }

  @Deprecated
  public static void assertNull(Object object) {
    if (object != null) {
      throw new AssertionError();
    }
  }

  @Deprecated
  public static void assertTrue(boolean expression) {
    if (!expression) {
      throw new AssertionError();
    }
  }

  @Deprecated
  public static void fail() {
    throw new AssertionError();
  }

  /**
   * Returns early on success, so the message branch runs only on failure. A null message takes the
   * no-argument constructor because AssertionError(Object) would turn null into the text "null".
   */
  public static void assertEquals(String message, Object expected, Object actual) {
    if (ObjectUtils.equals(expected, actual)) return;
    if (message != null) {
      throw new AssertionError(message);
    } else {
      throw new AssertionError();
    }
  }

  public static void assertFalse(String message, boolean expression) {
    if (!expression) return;
    if (message != null) {
      throw new AssertionError(message);
    } else {
      throw new AssertionError();
    }
  }

  public static void assertNotEquals(String message, Object unexpected, Object actual) {
    if (!ObjectUtils.equals(unexpected, actual)) return;
    if (message != null) {
      throw new AssertionError(message);
    } else {
      throw new AssertionError();
    }
  }

  /**
   * PagedIterator calls this on every item it loads, so a null item in a page stops loading with
   * an AssertionError.
   */
  public static void assertNotNull(String message, Object object) {
    if (object != null) return;
    if (message != null) {
      throw new AssertionError(message);
    } else {
      throw new AssertionError();
    }
  }

  public static void assertNull(String message, Object object) {
    if (object == null) return;
    if (message != null) {
      throw new AssertionError(message);
    } else {
      throw new AssertionError();
    }
  }

  public static void assertTrue(String message, boolean expression) {
    if (expression) return;
    if (message != null) {
      throw new AssertionError(message);
    } else {
      throw new AssertionError();
    }
  }

  /**
   * Always throws, whether or not a message is given.
   */
  public static void fail(String message) {
    if (message != null) {
      throw new AssertionError(message);
    } else {
      throw new AssertionError();
    }
  }
}
