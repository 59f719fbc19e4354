package com.quasatec.zakill.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasatec.zakill.ZaKillMod;
import com.quasatec.zakill.client.hud.HudMode;
import com.quasatec.zakill.client.trigger.TriggerDifficulty;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The client settings, kept as JSON in the loader's config folder. Each range matches its slider
 * on the settings screen.
 */
public final class ZaKillConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "za-killer-vosk.json";
    private static final String DEFAULT_TRIGGER_WORDS = "자";
    private static final String DEFAULT_MODEL_FOLDER = "vosk-model-ko";
    /** The loud threshold stays at least this far above the silence threshold. */
    private static final double THRESHOLD_GAP = 0.01;

    public TriggerDifficulty difficulty = TriggerDifficulty.HARD;
    public HudMode hudMode = HudMode.SIMPLE;
    public String triggerWords = DEFAULT_TRIGGER_WORDS;

    public boolean soundVisionEnabled = false;
    public int minVisionBlocks = 3;
    public int maxVisionBlocks = 64;
    public double silenceThreshold = 0.02;
    public double loudThreshold = 0.22;
    public double visionExpandSpeed = 0.35;
    public double visionShrinkSpeed = 0.05;
    public double soundVisionFogStartRatio = 0.6;

    public boolean logFinalToFile = false;
    public boolean singleplayerOnly = true;
    public boolean showAudioLevel = true;
    public boolean showPartial = true;
    public boolean showFinal = true;
    public boolean showDecision = true;
    public boolean debugLog = false;

    public long centerResultDurationMs = 3000L;
    public long cooldownMs = 3000L;
    public long deathCooldownMs = 5000L;

    /** The Vosk model's folder under the game folder's mods/. */
    public String modelFolderName = DEFAULT_MODEL_FOLDER;

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /** Reads the settings file; a missing or unreadable one gives the defaults. Either way the file is written back. */
    public static ZaKillConfig loadOrCreate() {
        ZaKillConfig config = null;
        Path path = configPath();
        if (Files.isRegularFile(path)) {
            try {
                config = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), ZaKillConfig.class);
            } catch (Exception e) {
                ZaKillMod.LOGGER.warn("Unreadable Za-Killer config {}, using defaults", path, e);
            }
        }
        if (config == null) config = new ZaKillConfig();
        config.normalizeValues();
        config.save();
        return config;
    }

    public void save() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (Exception e) {
            ZaKillMod.LOGGER.error("Failed to save Za-Killer config {}", path, e);
        }
    }

    /** Brings every value into the range its slider allows; null enums and strings get their defaults. */
    public void normalizeValues() {
        if (difficulty == null) difficulty = TriggerDifficulty.HARD;
        if (hudMode == null) hudMode = HudMode.SIMPLE;
        if (triggerWords == null) triggerWords = DEFAULT_TRIGGER_WORDS;
        if (modelFolderName == null) modelFolderName = DEFAULT_MODEL_FOLDER;

        minVisionBlocks = Math.max(1, Math.min(16, minVisionBlocks));
        maxVisionBlocks = Math.max(Math.max(16, minVisionBlocks + 1), Math.min(512, maxVisionBlocks));
        silenceThreshold = clamp(silenceThreshold, 0.0, 0.12);
        loudThreshold = clamp(Math.max(loudThreshold, silenceThreshold + THRESHOLD_GAP), 0.02, 0.9);
        visionExpandSpeed = clamp(visionExpandSpeed, 0.01, 1.0);
        visionShrinkSpeed = clamp(visionShrinkSpeed, 0.01, 1.0);
        soundVisionFogStartRatio = clamp(soundVisionFogStartRatio, 0.05, 0.95);
    }

    /** The trigger words: triggerWords split on commas, each trimmed, blanks dropped. */
    public List<String> triggerWordList() {
        if (triggerWords == null) return List.of();
        return Arrays.stream(triggerWords.split(",")).map(String::trim).filter(word -> !word.isEmpty()).toList();
    }

    public Path finalLogPath() {
        return FabricLoader.getInstance().getGameDir().resolve("logs").resolve("za-killer-vosk-final.log");
    }

    /** Saves the measured noise level as the silence threshold, raising the loud threshold above it if needed. */
    public String calibrateSilenceFromCurrentRms(double rms) {
        if (!Double.isFinite(rms) || rms <= 0.0) return "마이크 입력이 감지되지 않았습니다.";
        double loudBefore = loudThreshold;
        silenceThreshold = rms;
        normalizeValues();
        String message = String.format(Locale.ROOT, "무음 기준 저장: %.3f", silenceThreshold);
        if (loudThreshold != loudBefore) {
            message += String.format(Locale.ROOT, " (큰소리 기준 %.3f로 자동 조정)", loudThreshold);
        }
        return message;
    }

    /** Saves the measured voice level as the loud threshold; a level not above silence changes nothing. */
    public String calibrateLoudFromCurrentRms(double rms) {
        if (!Double.isFinite(rms) || rms <= 0.0) return "마이크 입력이 감지되지 않았습니다.";
        if (rms <= silenceThreshold) {
            return String.format(Locale.ROOT, "소리가 너무 작습니다: %.3f (무음 기준 %.3f 이하)", rms, silenceThreshold);
        }
        loudThreshold = rms;
        normalizeValues();
        return String.format(Locale.ROOT, "큰소리 기준 저장: %.3f", loudThreshold);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
