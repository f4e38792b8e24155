/*
 * Keeps one SessionState in a MutableStateFlow, gives observers a read-only StateFlow of it, and
 * changes it through a copy, modify and compare-and-set loop. Each update call copies the current
 * state's fields into a new SessionStateBuilder, lets the transform edit that builder, and
 * publishes the built state only if no other writer replaced the value in the meantime.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class StateUpdater implements StateHolder {
    public final MutableStateFlow state;
    /**
     * Read-only view of the same flow, so observers see each published state but cannot set one.
     */
    public final StateFlow stateView;

    public StateUpdater(SessionState sessionState) {
        this.state = StateFlowKt.MutableStateFlow(sessionState);
        this.stateView = FlowKt.asStateFlow(this.state);
    }

    /**
     * Copies the current state into a builder, lets {@code transform} modify it and
     * retries until the built state replaces an unchanged current state.
     */
    public final void update(UnaryFunction transform) {
        SessionStateBuilder next;
        MutableStateFlow state;
        Object current;
        // If another thread publishes between getValue and compareAndSet, the set fails and the
        // loop repeats on the newer state, so the transform may run more than once.
        do {
            state = this.state;
            current = state.getValue();
            SessionState from = (SessionState) current;
            Intrinsics.checkNotNullParameter(from, "from");
            String numberedFirst = from.numberedPair.first;
            String numberedSecond = from.numberedPair.second;
            String textFirst = from.textPair.first;
            String textSecond = from.textPair.second;
            int number = from.numberedPair.number;
            long longFirst = from.longFlags.first;
            long longSecond = from.longFlags.second;
            boolean firstFlag = from.longFlags.firstFlag;
            boolean secondFlag = from.longFlags.secondFlag;
            ValueHolder firstValue = from.valueSection.first;
            ValueHolder secondValue = from.valueSection.second;
            ValueGroup group = from.valueSection.group;
            // A new builder is made on each pass, so edits from a failed pass never carry into the
            // retry.
            next = new SessionStateBuilder(numberedFirst, numberedSecond, textFirst, textSecond, number, longFirst, longSecond, firstFlag, secondFlag, firstValue, secondValue, group);
            transform.invoke(next);
        } while (!state.compareAndSet(current, next.build()));
    }
}
