/*
 * Immutable result of a trigger check: the kill flag, a short reason code and the normalized text
 * that was tested.
 */
package com.quasatec.zakill.client.trigger;

public record TriggerDecision(boolean kill, String reason, String normalized) {
    public static TriggerDecision yes(String reason, String normalized) {
        return new TriggerDecision(true, reason, normalized);
    }

    public static TriggerDecision no(String reason, String normalized) {
        return new TriggerDecision(false, reason, normalized);
    }
}
