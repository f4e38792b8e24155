/*
 * Immutable snapshot of a session's state, grouped into four nested value classes that
 * SessionStateBuilder.build fills. Every field is public and final, so a change means building a
 * new SessionState. The constructors only assign and check nothing, so null references are stored
 * as given.
 */
package unnamed;

/**
 * A session's state, replaced whole on each change: two numbered texts, two texts, two times with
 * their flags, and two values with their group.
 */
public final class SessionState {
    public final NumberedPair numberedPair;
    public final TextPair textPair;
    public final LongFlags longFlags;
    public final ValueSection valueSection;

    public SessionState(NumberedPair numberedPair, TextPair textPair, LongFlags longFlags, ValueSection valueSection) {
        this.numberedPair = numberedPair;
        this.textPair = textPair;
        this.longFlags = longFlags;
        this.valueSection = valueSection;
    }

    /**
     * Two strings plus an int; the builder fills it from numberedFirst, numberedSecond and number.
     */
    public static final class NumberedPair {
        public final String first;
        public final String second;
        public final int number;

        public NumberedPair(String first, String second, int number) {
            this.first = first;
            this.second = second;
            this.number = number;
        }
    }

    /**
     * Two strings; the builder fills it from textFirst and textSecond.
     */
    public static final class TextPair {
        public final String first;
        public final String second;

        public TextPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Two longs, each paired by position with a boolean flag; the builder fills it from longFirst,
     * longSecond, firstFlag and secondFlag.
     */
    public static final class LongFlags {
        public final long first;
        public final long second;
        public final boolean firstFlag;
        public final boolean secondFlag;

        public LongFlags(long first, long second, boolean firstFlag, boolean secondFlag) {
            this.first = first;
            this.second = second;
            this.firstFlag = firstFlag;
            this.secondFlag = secondFlag;
        }
    }

    /**
     * Two ValueHolder references and their ValueGroup, stored as given and shared with whoever
     * built them rather than copied.
     */
    public static final class ValueSection {
        public final ValueHolder first;
        public final ValueHolder second;
        public final ValueGroup group;

        public ValueSection(ValueHolder first, ValueHolder second, ValueGroup group) {
            this.first = first;
            this.second = second;
            this.group = group;
        }
    }
}
