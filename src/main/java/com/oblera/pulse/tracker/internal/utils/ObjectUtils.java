package com.oblera.pulse.tracker.internal.utils;

import java.util.Objects;

public final class ObjectUtils {

    private ObjectUtils() {}

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Throws NullPointerException for null; returns the object otherwise.
     */
    public static <T> T requireNonNull(T object) {
        return Objects.requireNonNull(object);
    }
}
