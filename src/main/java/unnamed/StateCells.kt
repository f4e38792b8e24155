package unnamed

import java.util.concurrent.atomic.AtomicReference

/** Keeps a state and updates it. */
interface StateHolder {
    fun update(transform: UnaryFunction)
}

fun interface UnaryFunction {
    fun invoke(value: Any?)
}

/** A value of the session state. */
data class ValueHolder(val value: String?)

/** The group the two values belong to. */
data class ValueGroup(val name: String)

/** A state cell; a change replaces its value when the value is still the expected one. */
class MutableStateCell(value: Any?) {
    private val reference = AtomicReference(value)

    val value: Any? get() = reference.get()

    fun compareAndSet(expected: Any?, value: Any?) = reference.compareAndSet(expected, value)
}

/** A cell's value, without the means to change it. */
class ReadOnlyStateCell(private val cell: MutableStateCell) {
    val value: Any? get() = cell.value
}

object StateCells {
    @JvmStatic
    fun create(value: Any?) = MutableStateCell(value)
}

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
    fun build() = SessionState(
        SessionState.NumberedPair(numberedFirst, numberedSecond, number),
        SessionState.TextPair(textFirst, textSecond),
        SessionState.LongFlags(longFirst, longSecond, firstFlag, secondFlag),
        SessionState.ValueSection(firstValue, secondValue, group)
    )
}
