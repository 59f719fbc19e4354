package com.quasatec.zakill.client.launch;

import static org.junit.jupiter.api.Assertions.*;

import com.quasatec.zakill.client.ZaKillClient;
import com.quasatec.zakill.client.hud.ZaKillHudState;
import com.quasatec.zakill.client.trigger.TriggerDifficulty;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 4, 5, 11, 12 and 3 (invalid model, no microphone) with real Vosk, the Korean model, and speech made by
 * espeak-ng and sox fed through the ALSA microphone stand-in (stubs/asound.conf).
 */
class VoiceTest {
    @TempDir Path dir;
    /**
     * Collects every Status, FINAL and Decision row seen across every wait in the test, so later
     * asserts can check rows that have already gone from the screen.
     */
    final Set<String> seen = new HashSet<>();
    double maxVision;

    /** Writes the microphone's file: each phrase, then 3 s of silence. */
    private void speak(String... phrases) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (String phrase : phrases) {
            Path wav = dir.resolve("phrase.wav"), part = dir.resolve("phrase.raw");
            run("espeak-ng", "-v", "ko", "-w", wav.toString(), phrase);
            // sox turns the speech into raw 16 kHz mono signed 16-bit little-endian samples, with
            // 0.5 s of silence before each phrase and 3 s after.
            run("sox", "-D", wav.toString(), "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", "-L",
                    "-t", "raw", part.toString(), "pad", "0.5", "3.0");
            raw.write(Files.readAllBytes(part));
        }
        Files.write(Path.of(System.getenv("MIC_RAW")), raw.toByteArray());
    }

    private static void run(String... command) throws Exception {
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
    }

    /** Ticks until the HUD has shown the line, keeping the status, FINAL and decision lines shown and the widest vision. */
    private boolean hudShows(Game game, String line, long timeoutMs) throws Exception {
        return game.tickUntil(() -> {
            // Only rows beginning with Status, FINAL or Decision are kept.
            Arrays.stream(game.launcher.frameText().split("\n")).filter(l -> l.matches("(Status|FINAL|Decision): .*")).forEach(seen::add);
            maxVision = Math.max(maxVision, ZaKillHudState.currentVisionBlocks);
            return seen.contains(line);
        }, timeoutMs);
    }

    @Test
    void spokenTriggerKillsThenCooldownDeathAndEasyRulesHoldAndLeavingStops() throws Exception {
        Path model = Path.of(System.getProperty("za.voskModel"));
        assertTrue(Files.isDirectory(model), "the Korean model is missing: see README, 'Speech'");
        Files.createDirectories(dir.resolve("mods"));
        // The link uses the default model folder name, so the settings need no modelFolderName.
        Files.createSymbolicLink(dir.resolve("mods/vosk-model-ko"), model);
        Path log = dir.resolve("logs/za-killer-vosk-final.log");
        Files.createDirectories(log.getParent());
        // One byte over 1 MiB, so the first FINAL written to this log moves the existing file to
        // .old.log, as checked below.
        Files.write(log, new byte[1024 * 1024 + 1]);
        // Under HARD the first phrase kills; the second then reaches a dead player and comes out
        // SAFE with player_not_alive.
        speak("자 자", "자");

        // The 10-minute death cooldown is still running at the later EASY join, so there an exact
        // "자" ends as cooldown instead of a kill.
        Game game = new Game(dir, "{\"hudMode\":\"DEBUG\",\"logFinalToFile\":true,\"soundVisionEnabled\":true,"
                + "\"minVisionBlocks\":3,\"maxVisionBlocks\":64,\"deathCooldownMs\":600000}");
        game.launcher.joinWorld();
        assertTrue(hudShows(game, "Decision: SAFE / player_not_alive", 40000), seen.toString());
        assertTrue(seen.contains("FINAL: 자 자") && seen.contains("Decision: KILL / hard_contains_자"), seen.toString());
        assertTrue(game.printed().contains("[death] Player said the forbidden word"), game.printed());
        assertFalse(Minecraft.getInstance().player.isAlive());
        // Vision started at min 3 and has to have grown past 6 while the speech played.
        assertTrue(maxVision > 6, "vision grew only to " + maxVision);
        assertTrue(Files.size(dir.resolve("logs/za-killer-vosk-final.old.log")) > 1024 * 1024);
        // Each logged FINAL is one tab-separated line holding the raw text, the decision and the
        // cooldown flag.
        assertTrue(Files.readAllLines(log).stream().anyMatch(l -> l.contains("\tFINAL\traw=\"자 자\"")
                && l.contains("\tkill=true\treason=hard_contains_자\tcooldown=false")));

        game.launcher.input("leave");
        // Leaving must shut down both the microphone and the model, not only change the status.
        assertTrue(game.tickUntil(() -> game.launcher.frameText().contains("Status: stopped")
                && !ZaKillHudState.microphoneRunning && !ZaKillHudState.modelReady, 3000));

        ZaKillClient.getConfig().difficulty = TriggerDifficulty.EASY;
        game.launcher.joinWorld();
        assertTrue(hudShows(game, "Decision: SAFE / cooldown", 40000), seen.toString());
        // Under EASY, "자 자" is not an exact match, so it is refused as easy_not_exact.
        assertTrue(seen.contains("Decision: SAFE / easy_not_exact"), seen.toString());
        game.launcher.input("leave");

        // A folder with empty am, conf and graph subfolders is reported as model folder invalid
        // rather than missing.
        for (String part : new String[] {"am", "conf", "graph"}) Files.createDirectories(dir.resolve("mods/broken/" + part));
        ZaKillClient.getConfig().modelFolderName = "broken";
        game.launcher.joinWorld();
        assertTrue(hudShows(game, "Status: model folder invalid", 5000), seen.toString());
        game.launcher.input("leave");

        // With the microphone file gone and the working model back, the failure comes from the
        // microphone, not the model.
        Files.delete(Path.of(System.getenv("MIC_RAW")));
        ZaKillClient.getConfig().modelFolderName = "vosk-model-ko";
        game.launcher.joinWorld();
        assertTrue(hudShows(game, "Status: error", 20000), seen.toString());
        // Java Sound still lists the format it saw before, so opening the line is what fails.
        assertTrue(ZaKillHudState.lastError.contains("16000"), ZaKillHudState.lastError);
    }
}
