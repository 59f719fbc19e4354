/*
 * Two trigger-matching modes: next toggles between them, and fromString parses names
 * case-insensitively, falling back to HARD on null or unknown input.
 */
package com.quasatec.zakill.client.trigger;

import java.util.Locale;

public enum TriggerDifficulty {
    EASY,
    HARD;

    public TriggerDifficulty next() {
        return this == EASY ? HARD : EASY;
    }

    public static TriggerDifficulty fromString(String value) {
        if (value == null) return HARD;
        try {
            return TriggerDifficulty.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return HARD;
        }
    }
}
