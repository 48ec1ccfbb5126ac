// Stand-in for Architectury's event result: whether to stop further listeners and the optional boolean outcome.
package dev.architectury.event;

import org.jetbrains.annotations.Nullable;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult INTERRUPT_DEFAULT = new EventResult(true, null);
    private static final EventResult INTERRUPT_TRUE = new EventResult(true, true);
    private static final EventResult INTERRUPT_FALSE = new EventResult(true, false);

    private final boolean interruptsFurtherEvaluation;
    @Nullable private final Boolean value;

    private EventResult(boolean interruptsFurtherEvaluation, @Nullable Boolean value) { this.interruptsFurtherEvaluation = interruptsFurtherEvaluation; this.value = value; }

    public static EventResult pass() { return PASS; }
    public static EventResult interruptDefault() { return INTERRUPT_DEFAULT; }
    public static EventResult interruptTrue() { return INTERRUPT_TRUE; }
    public static EventResult interruptFalse() { return INTERRUPT_FALSE; }

    public boolean interruptsFurtherEvaluation() { return interruptsFurtherEvaluation; }
    @Nullable public Boolean value() { return value; }
    public boolean isTrue() { return Boolean.TRUE.equals(value); }
    public boolean isFalse() { return Boolean.FALSE.equals(value); }
}
