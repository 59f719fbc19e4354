/*
 * Three HUD display modes, where next() cycles OFF to SIMPLE to DEBUG and back to OFF, and
 * fromString turns null or unrecognised text into SIMPLE.
 */
package com.quasatec.zakill.client.hud;

import java.util.Locale;

public enum HudMode {
    OFF,
    SIMPLE,
    DEBUG;

    public HudMode next() {
        return switch (this) {
            case OFF -> SIMPLE;
            case SIMPLE -> DEBUG;
            case DEBUG -> OFF;
        };
    }

    public static HudMode fromString(String value) {
        if (value == null) return SIMPLE;

        try {
            return HudMode.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return SIMPLE;
        }
    }
}
