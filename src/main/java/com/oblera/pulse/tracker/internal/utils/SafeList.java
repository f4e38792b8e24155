package com.oblera.pulse.tracker.internal.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that may be changed from any thread, also while it is iterated: an iteration sees the
 * items as they were when it began.
 */
public class SafeList<T> extends CopyOnWriteArrayList<T> {
}
