/*
 * Defines a state holder that is updated through a function, plus a mutable builder whose build
 * call turns twelve separate fields into a SessionState.
 */
package unnamed


/** Keeps a state and updates it. */
interface StateHolder {
    fun update(transform: UnaryFunction)
}

/**
 * invoke returns nothing, so a transform cannot hand a value back through this interface.
 */
fun interface UnaryFunction {
    fun invoke(value: Any?)
}

/** A value of the session state. */
data class ValueHolder(val value: String?)

/** The group the two values belong to. */
data class ValueGroup(val name: String)

/** A session state being edited; build() makes the new state. */
class SessionStateBuilder(
    var numberedFirst: String,
    var numberedSecond: String,
    var textFirst: String,
    var textSecond: String,
    var number: Int,
    var longFirst: Long,
    var longSecond: Long,
    var firstFlag: Boolean,
    var secondFlag: Boolean,
    var firstValue: ValueHolder,
    var secondValue: ValueHolder,
    var group: ValueGroup
) {
    /**
     * Each call makes a new SessionState from the fields' current values; later edits to the
     * builder leave states already built unchanged.
     */
    fun build() = SessionState(
        SessionState.NumberedPair(numberedFirst, numberedSecond, number),
        SessionState.TextPair(textFirst, textSecond),
        SessionState.LongFlags(longFirst, longSecond, firstFlag, secondFlag),
        SessionState.ValueSection(firstValue, secondValue, group)
    )
}
