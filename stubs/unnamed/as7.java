package unnamed;

/**
 * Stand-in for a logger whose calls were stripped down to no text: the call sites pass nothing to
 * log, so nothing is logged.
 */
public final class as7 {
    private as7() {}

    public static void a(Object... ignored) {}

    public static void b(Object... ignored) {}

    public static void c(Object... ignored) {}

    public static void e(Object... ignored) {}

    public static void f(Object... ignored) {}

    public static void i(Object... ignored) {}
}
