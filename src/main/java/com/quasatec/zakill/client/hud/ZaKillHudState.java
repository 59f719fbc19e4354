/*
 * Static holder for model, microphone, speech, decision, audio-level, vision and cooldown values
 * that the HUD reads every frame. Each field is volatile, so a write made on one thread is seen by
 * later reads on another, and the string defaults are empty rather than null.
 */
package com.quasatec.zakill.client.hud;

public final class ZaKillHudState {
    private ZaKillHudState() {
    }

    public static volatile boolean modelReady = false;
    public static volatile boolean microphoneRunning = false;
    public static volatile boolean singleplayer = false;

    public static volatile String status = "";
    public static volatile String lastError = "";
    public static volatile String modelPath = "";
    public static volatile String audioFormat = "";
    public static volatile String difficulty = "HARD";

    public static volatile String partialText = "";
    public static volatile String finalText = "";
    public static volatile String decisionText = "";

    /**
     * renderSimple compares this wall-clock stamp with centerResultDurationMs to expire the
     * centred result.
     */
    public static volatile long finalTextUpdatedAtMs = 0L;
    public static volatile boolean lastDecisionKilled = false;

    public static volatile long lastKillAtMs = 0L;
    public static volatile long cooldownUntilMs = 0L;

    public static volatile double audioRms = 0.0;
    public static volatile double audioPeak = 0.0;
    public static volatile double audioRmsAverage = 0.0;
    public static volatile double targetVisionBlocks = 3.0;
    public static volatile double currentVisionBlocks = 3.0;

    /**
     * Clamped at zero, so a past deadline or the initial 0 gives 0, while a deadline 1500 ms ahead
     * gives 1500.
     */
    public static long cooldownRemainingMs() {
        return Math.max(0L, cooldownUntilMs - System.currentTimeMillis());
    }
}
