package unnamed;

/**
 * Stand-in for a logger whose calls were stripped down to no text: the call sites pass nothing to
 * log, so nothing is logged.
 */
public final class as7 {
    private as7() {}

    public static void b() {}

    public static void f() {}

    public static void i() {}
}
