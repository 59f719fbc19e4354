/*
 * Captures microphone audio on a background daemon thread, passes it to a Vosk recognizer, and
 * turns each final transcript into a kill-or-safe decision for the local player. start() launches
 * runLoop, which checks the model folder, loads the model and opens the first supported PCM
 * capture line. It then reads buffers in a loop: each buffer is mixed down to mono 16-bit
 * little-endian, measured for loudness to drive the HUD vision range, and fed to the recognizer.
 * Final results go to handleFinal, which checks cooldown, player state and single-player mode
 * before queueing the kill on the integrated server thread. All status is published through static
 * ZaKillHudState fields, and close() stops the loop and waits for the worker before releasing the
 * native objects.
 */
package com.quasatec.zakill.client.stt;

import com.quasatec.zakill.ZaKillMod;
import com.quasatec.zakill.client.config.ZaKillConfig;
import com.quasatec.zakill.client.hud.ZaKillHudState;
import com.quasatec.zakill.client.trigger.TriggerDecision;
import com.quasatec.zakill.client.trigger.VoiceTriggerDecider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

import org.vosk.Model;
import org.vosk.Recognizer;

public final class VoskSpeechRecognizer implements AutoCloseable {
    /**
     * Tried first among the capture formats, but the recognizer is built with whatever rate was
     * actually opened, so this is a preference, not a requirement.
     */
    private static final float DEFAULT_SAMPLE_RATE = 16_000.0f;
    /**
     * Each pattern captures the first string value after its key in the recognizer's JSON output,
     * which extractText reads without a JSON parser.
     */
    private static final Pattern TEXT_PATTERN = Pattern.compile("\\\"text\\\"\\s*:\\s*\\\"(.*?)\\\"");
    private static final Pattern PARTIAL_PATTERN = Pattern.compile("\\\"partial\\\"\\s*:\\s*\\\"(.*?)\\\"");

    private final ZaKillConfig config;
    /**
     * Shared by start, close and the worker thread; the worker polls it once per buffer.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Set during runLoop setup on the worker thread, then read by close() after the join.
     */
    private Thread worker;
    private Model model;
    private Recognizer recognizer;
    private TargetDataLine line;
    private AudioFormat activeFormat;

    public VoskSpeechRecognizer(ZaKillConfig config) {
        this.config = config;
    }

    public void start() {
        // compareAndSet makes a second start a no-op while a loop runs; runLoop's finally clears
        // the flag, so start works again after it ends.
        if (!running.compareAndSet(false, true)) return;
        worker = new Thread(this::runLoop, "ZaKillerVosk-STT");
        // As a daemon thread, the worker does not keep the JVM alive at exit.
        worker.setDaemon(true);
        worker.start();
    }

    private void runLoop() {
        try {
            // The model is looked up under the game directory's mods folder, and normalize removes
            // any . or .. segments from the configured folder name.
            Path modelPath = FabricLoader.getInstance().getGameDir().resolve("mods").resolve(config.modelFolderName).normalize();
            ZaKillHudState.modelPath = modelPath.toString();
            ZaKillMod.LOGGER.info("Za-Killer STT preparing. Model path={}", modelPath);
            // These early returns still run the finally block, and because lastError is set, the
            // status there stays as set here rather than becoming stopped.
            if (!Files.isDirectory(modelPath)) {
                ZaKillHudState.status = "model folder missing";
                ZaKillHudState.lastError = "Model not found: " + modelPath;
                return;
            }
            // An empty string means every required subfolder exists.
            String modelStructureProblem = validateModelFolder(modelPath);
            if (!modelStructureProblem.isBlank()) {
                ZaKillHudState.status = "model folder invalid";
                ZaKillHudState.lastError = modelStructureProblem;
                return;
            }

            ZaKillHudState.status = "loading model";
            ZaKillMod.LOGGER.info("JNA encoding={}", System.getProperty("jna.encoding"));
            model = new Model(modelPath.toString());

            ZaKillHudState.status = "opening microphone";
            // Throws when no candidate format is supported; the catch below then reports it as an
            // error.
            openBestMicrophoneLine();

            ZaKillHudState.status = "creating recognizer";
            // For example, if only 48 kHz mono opened, the recognizer is created at 48000 and
            // receives 48 kHz mono bytes.
            recognizer = new Recognizer(model, activeFormat.getSampleRate());
            ZaKillHudState.modelReady = true;

            line.start();
            ZaKillHudState.microphoneRunning = true;
            ZaKillHudState.status = "listening";
            ZaKillMod.LOGGER.info("Za-Killer Vosk Fabric listening. Model path={} Audio={}", modelPath, describeFormat(activeFormat));

            // 4096 bytes hold 2048 mono frames or 1024 stereo frames at 16 bits.
            byte[] buffer = new byte[4096];
            while (running.get()) {
                int n = line.read(buffer, 0, buffer.length);
                if (n <= 0) continue;
                // Both the level meter and the recognizer need mono little-endian samples,
                // whatever format was opened.
                byte[] monoBytes = toMono16BitLittleEndian(buffer, n, activeFormat);
                updateAudioLevelAndVision(monoBytes);

                // A true result means the recognizer closed an utterance; only those results can
                // trigger a kill, while partials only update the HUD.
                boolean finalReady = recognizer.acceptWaveForm(monoBytes, monoBytes.length);
                if (finalReady) {
                    handleFinal(extractText(recognizer.getResult(), TEXT_PATTERN));
                } else {
                    String partial = extractText(recognizer.getPartialResult(), PARTIAL_PATTERN);
                    if (!partial.isBlank()) {
                        ZaKillHudState.partialText = partial;
                        if (config.debugLog) ZaKillMod.LOGGER.debug("[PARTIAL] text=\"{}\" kill=false reason=partial_ignored", partial);
                    }
                }
            }
        } catch (Throwable t) {
            ZaKillHudState.lastError = t.getClass().getSimpleName() + ": " + t.getMessage();
            ZaKillHudState.status = "error";
            ZaKillMod.LOGGER.error("Za-Killer STT failed", t);
        } finally {
            // Cleared here so that a later start() can create a new worker.
            running.set(false);
            cleanupAudio();
            // The worker frees its own recognizer and model, so a later start() does not leak them.
            try { if (recognizer != null) recognizer.close(); } catch (Throwable ignored) {}
            try { if (model != null) model.close(); } catch (Throwable ignored) {}
            recognizer = null;
            model = null;
            ZaKillHudState.microphoneRunning = false;
            ZaKillHudState.modelReady = false;
            // A failure status (error, model folder missing or invalid) is kept with its error, so
            // the failure stays visible instead of being replaced by "stopped".
            if (ZaKillHudState.lastError.isBlank()) {
                ZaKillHudState.status = "stopped";
            }
        }
    }

    /**
     * Tries the formats in order and keeps the first one the system supports: 16 kHz mono first,
     * then the higher mono rates, then stereo.
     */
    private void openBestMicrophoneLine() throws Exception {
        List<AudioFormat> candidates = Arrays.asList(
                pcm(DEFAULT_SAMPLE_RATE, 1),
                pcm(48_000.0f, 1),
                pcm(44_100.0f, 1),
                pcm(32_000.0f, 1),
                pcm(22_050.0f, 1),
                pcm(48_000.0f, 2),
                pcm(44_100.0f, 2),
                pcm(32_000.0f, 2),
                pcm(22_050.0f, 2)
        );

        StringBuilder tried = new StringBuilder();
        for (AudioFormat format : candidates) {
            tried.append(describeFormat(format)).append("; ");
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
            // An exception from getLine or open is not caught here, so it ends the search and
            // reaches runLoop's catch.
            if (!AudioSystem.isLineSupported(info)) continue;
            TargetDataLine candidateLine = (TargetDataLine) AudioSystem.getLine(info);
            candidateLine.open(format);
            this.line = candidateLine;
            this.activeFormat = format;
            ZaKillHudState.audioFormat = describeFormat(format);
            // A successful open clears any earlier error message.
            ZaKillHudState.lastError = "";
            return;
        }
        ZaKillHudState.audioFormat = "none";
        // When nothing is supported, the message lists every format that was tried.
        throw new IllegalStateException("No supported microphone PCM format. Tried: " + tried);
    }

    /**
     * Builds signed 16-bit little-endian PCM with a frame size of two bytes per channel (a 48 kHz
     * stereo frame is 4 bytes) and a frame rate equal to the sample rate.
     */
    private static AudioFormat pcm(float sampleRate, int channels) {
        return new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED,
                sampleRate,
                16,
                channels,
                channels * 2,
                sampleRate,
                false
        );
    }

    /**
     * For example, a 48 kHz stereo format prints as 48000Hz 2ch 16bit LE.
     */
    private static String describeFormat(AudioFormat format) {
        if (format == null) return "unknown";
        return Math.round(format.getSampleRate()) + "Hz " + format.getChannels() + "ch 16bit " + (format.isBigEndian() ? "BE" : "LE");
    }

    /**
     * Averages the channels of each frame into one sample; a trailing partial frame is dropped by
     * the integer division. For example, stereo samples 1000 and -200 give (800)/2 = 400, written
     * as bytes 0x90 then 0x01.
     */
    private static byte[] toMono16BitLittleEndian(byte[] input, int length, AudioFormat format) {
        int channels = Math.max(1, format.getChannels());
        // The floors guard against a zero or negative channel count or frame size, such as
        // AudioSystem.NOT_SPECIFIED.
        int frameSize = Math.max(2, format.getFrameSize());
        int frames = length / frameSize;
        byte[] output = new byte[frames * 2];
        boolean bigEndian = format.isBigEndian();

        for (int frame = 0; frame < frames; frame++) {
            int base = frame * frameSize;
            int sum = 0;
            int usedChannels = 0;
            for (int ch = 0; ch < channels; ch++) {
                int off = base + ch * 2;
                // Stops before reading a sample that would run past the bytes actually read.
                if (off + 1 >= length) break;
                int sample;
                if (bigEndian) {
                    // The short cast sign-extends, so bytes 0xFF 0xFF become -1, not 65535.
                    sample = (short)(((input[off] & 0xff) << 8) | (input[off + 1] & 0xff));
                } else {
                    sample = (short)(((input[off + 1] & 0xff) << 8) | (input[off] & 0xff));
                }
                sum += sample;
                usedChannels++;
            }
            // Integer division rounds toward zero, so -3/2 gives -1; the average of 16-bit samples
            // always fits back into 16 bits.
            int mono = usedChannels == 0 ? 0 : sum / usedChannels;
            output[frame * 2] = (byte)(mono & 0xff);
            output[frame * 2 + 1] = (byte)((mono >> 8) & 0xff);
        }
        return output;
    }

    /**
     * Runs on the worker thread for every final result, including empty text, which still goes
     * through the decider.
     */
    private void handleFinal(String text) {
        ZaKillHudState.finalText = text;
        ZaKillHudState.finalTextUpdatedAtMs = System.currentTimeMillis();
        TriggerDecision decision = VoiceTriggerDecider.decide(text, config.difficulty, config.triggerWordList());
        long now = System.currentTimeMillis();
        boolean cooldown = now < ZaKillHudState.cooldownUntilMs;
        var mc = Minecraft.getInstance();
        boolean singleplayer = mc.isLocalServer();
        // With no client player this counts as alive; the kill then does nothing because there is
        // no UUID to look up.
        boolean playerAlive = mc.player == null || mc.player.isAlive();
        ZaKillHudState.singleplayer = singleplayer;

        // A kill needs all four: a kill decision, no active cooldown, a living player, and a local
        // server when singleplayerOnly is set.
        if (decision.kill() && !cooldown && playerAlive && (!config.singleplayerOnly || singleplayer)) {
            ZaKillHudState.decisionText = "KILL / " + decision.reason();
            ZaKillHudState.lastDecisionKilled = true;
            ZaKillHudState.lastKillAtMs = now;
            long triggerCooldown = Math.max(0, config.cooldownMs);
            long deathCooldown = Math.max(0, config.deathCooldownMs);
            // The longer of the two clamped cooldowns wins; for example, 3000 and 5000 ms give a
            // 5000 ms cooldown.
            ZaKillHudState.cooldownUntilMs = now + Math.max(triggerCooldown, deathCooldown);
            UUID playerId = mc.player == null ? null : mc.player.getUUID();
            killLocalServerPlayerByZa(playerId);
        } else {
            String reason = decision.reason();
            // Later checks overwrite earlier ones, so cooldown together with not single-player
            // reports not_singleplayer.
            if (decision.kill() && cooldown) reason = "cooldown";
            if (decision.kill() && !playerAlive) reason = "player_not_alive";
            if (decision.kill() && config.singleplayerOnly && !singleplayer) reason = "not_singleplayer";
            ZaKillHudState.decisionText = "SAFE / " + reason;
            ZaKillHudState.lastDecisionKilled = false;
        }

        if (config.debugLog) {
            ZaKillMod.LOGGER.info("[FINAL] text=\"{}\" normalized=\"{}\" kill={} reason={} difficulty={}",
                    text, decision.normalized(), decision.kill() && !cooldown, decision.reason(), config.difficulty);
        }
        if (config.logFinalToFile) {
            appendFinalLog(text, decision, cooldown, singleplayer);
        }
    }

    /**
     * Only the lookup of the server happens on the worker; the damage itself is queued onto the
     * integrated server's thread.
     */
    private void killLocalServerPlayerByZa(UUID playerId) {
        if (playerId == null) return;

        IntegratedServer singleplayerServer = Minecraft.getInstance().getSingleplayerServer();
        if (singleplayerServer == null) {
            ZaKillHudState.lastError = "No integrated server for kill";
            return;
        }

        singleplayerServer.execute(() -> {
            try {
                // The player is checked again on the server thread because they may have died or
                // left since the kill was queued.
                ServerPlayer player = singleplayerServer.getPlayerList().getPlayer(playerId);
                if (player == null || !player.isAlive()) return;
                Holder.Reference<DamageType> holder = player.level()
                        .registryAccess()
                        .lookupOrThrow(Registries.DAMAGE_TYPE)
                        .getOrThrow(ZaKillMod.ZA_DAMAGE_TYPE);
                DamageSource source = new DamageSource(holder);
                if (player.level() instanceof ServerLevel serverLevel) {
                    // Float.MAX_VALUE damage with the mod's own damage type is meant to kill in
                    // one hit.
                    player.hurtServer(serverLevel, source, Float.MAX_VALUE);
                } else {
                    ZaKillHudState.lastError = "za death error: player level is not ServerLevel";
                }
            } catch (Throwable t) {
                ZaKillHudState.lastError = "za death error: " + t.getMessage();
                ZaKillMod.LOGGER.error("Failed to kill player using custom za damage", t);
            }
        });
    }

    /**
     * Computes RMS and peak scaled to 0..1 by 32768, smooths the RMS, and moves the HUD vision
     * distance toward a loudness-based target.
     */
    private void updateAudioLevelAndVision(byte[] monoBytes) {
        if (monoBytes == null || monoBytes.length < 2) return;
        long sumSquares = 0;
        int peak = 0;
        int samples = monoBytes.length / 2;
        for (int i = 0; i + 1 < monoBytes.length; i += 2) {
            int sample = (short)(((monoBytes[i + 1] & 0xff) << 8) | (monoBytes[i] & 0xff));
            int abs = Math.abs(sample);
            if (abs > peak) peak = abs;
            sumSquares += (long)sample * sample;
        }
        // For example, a buffer of constant 16384 samples gives an RMS of 0.5.
        double rms = samples == 0 ? 0.0 : Math.sqrt((double)sumSquares / samples) / 32768.0;
        ZaKillHudState.audioRms = Math.min(1.0, rms);
        ZaKillHudState.audioPeak = Math.min(1.0, peak / 32768.0);
        // An exponential moving average with weight 0.12 that starts from the first value while
        // the average is still zero.
        ZaKillHudState.audioRmsAverage = ZaKillHudState.audioRmsAverage <= 0.0
                ? ZaKillHudState.audioRms
                : ZaKillHudState.audioRmsAverage + (ZaKillHudState.audioRms - ZaKillHudState.audioRmsAverage) * 0.12;

        // The range is kept at least 1 block wide and starts at 1 block or more, so the
        // interpolation below never runs on an empty range.
        double min = Math.max(1.0, config.minVisionBlocks);
        double max = Math.max(min + 1.0, config.maxVisionBlocks);
        // Maps RMS linearly between the thresholds; with silence 0.02, loud 0.2 and RMS 0.11, the
        // level is 0.5, and with min 4 and max 16 the target is 10. The 0.001 floor avoids
        // dividing by zero or by a negative gap.
        double level = (ZaKillHudState.audioRms - config.silenceThreshold) / Math.max(0.001, config.loudThreshold - config.silenceThreshold);
        level = Math.max(0.0, Math.min(1.0, level));
        double target = min + level * (max - min);
        target = Math.max(min, Math.min(max, target));
        ZaKillHudState.targetVisionBlocks = target;
        double current = ZaKillHudState.currentVisionBlocks <= 0.0 ? min : ZaKillHudState.currentVisionBlocks;
        current = Math.max(min, Math.min(max, current));
        // Moves that share of the gap per buffer; from 4 toward 10 at speed 0.25 gives 5.5.
        double speed = target >= current ? config.visionExpandSpeed : config.visionShrinkSpeed;
        double next = current + (target - current) * speed;
        ZaKillHudState.currentVisionBlocks = Math.max(min, Math.min(max, next));
    }


    /**
     * Appends one tab-separated record per final result, with the kill column computed as kill &&
     * !cooldown; failures only set lastError.
     */
    private void appendFinalLog(String text, TriggerDecision decision, boolean cooldown, boolean singleplayer) {
        try {
            Files.createDirectories(config.finalLogPath().getParent());
            // Rotation happens before writing, so a file over the limit is moved aside before the
            // new line starts a fresh one.
            rotateFinalLogIfNeeded();
            String line = String.format(
                    Locale.ROOT,
                    "%s\tFINAL\traw=\"%s\"\tnormalized=\"%s\"\tdifficulty=%s\tkill=%s\treason=%s\tcooldown=%s\tsingleplayer=%s\trms=%.4f\tpeak=%.4f\tvision=%.1f%n",
                    LocalDateTime.now(),
                    safe(text),
                    safe(decision.normalized()),
                    config.difficulty,
                    decision.kill() && !cooldown,
                    decision.reason(),
                    cooldown,
                    singleplayer,
                    ZaKillHudState.audioRms,
                    ZaKillHudState.audioPeak,
                    ZaKillHudState.currentVisionBlocks
            );
            Files.writeString(config.finalLogPath(), line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Throwable t) {
            ZaKillHudState.lastError = "final log error: " + t.getMessage();
        }
    }

    private static String validateModelFolder(Path modelPath) {
        String[] required = new String[] {"am", "conf", "graph", "ivector"};
        for (String name : required) {
            if (!Files.isDirectory(modelPath.resolve(name))) {
                return "Missing required model subfolder: " + name + ". Check that am/conf/graph/ivector are directly inside " + modelPath;
            }
        }
        return "";
    }

    private void rotateFinalLogIfNeeded() throws IOException {
        Path log = config.finalLogPath();
        if (!Files.exists(log)) return;
        // Files over 1 MiB (1048576 bytes) are moved to the .old sibling, which replaces any
        // earlier one, so at most one old log remains.
        if (Files.size(log) <= 1024 * 1024) return;
        Files.move(log, log.resolveSibling("za-killer-vosk-final.old.log"), StandardCopyOption.REPLACE_EXISTING);
    }

    private static String safe(String value) {
        // Doubles backslashes, swaps double quotes for single ones and turns line breaks into
        // spaces, so each record stays on one line inside its quotes.
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "'").replace("\n", " ").replace("\r", " ");
    }

    /**
     * Returns an empty string for null input or no match, so callers only need isBlank checks.
     */
    private static String extractText(String json, Pattern pattern) {
        if (json == null) return "";
        Matcher m = pattern.matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\n", "\n").trim() : "";
    }

    private void cleanupAudio() {
        // Called from both close() and the worker's finally, so it may run twice; errors from stop
        // or close are swallowed.
        try { if (line != null) { line.stop(); line.close(); } } catch (Throwable ignored) {}
    }

    @Override
    public void close() {
        // Clearing the flag first lets the worker's loop exit after its current read.
        running.set(false);
        cleanupAudio();
        // The worker is waited for, so the recognizer and model are not freed while it still uses them.
        try { if (worker != null && worker != Thread.currentThread()) worker.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        // After the join, the worker's finally has already closed and cleared these fields, so
        // these calls only act when it has not.
        try { if (recognizer != null) recognizer.close(); } catch (Throwable ignored) {}
        try { if (model != null) model.close(); } catch (Throwable ignored) {}
    }
}
