package unnamed;

/**
 * Stand-in for a logger whose calls were stripped down to no text: nothing is logged.
 */
public final class bs7 {
    private bs7() {}

    public static void a(Object... ignored) {}

    public static void f(Object... ignored) {}
}
