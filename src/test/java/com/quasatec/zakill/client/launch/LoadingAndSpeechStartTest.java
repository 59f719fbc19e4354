/*
 * Loads the mod on an empty game folder and checks that default settings are written and that the
 * SIMPLE HUD already shows a final text. It then switches the HUD to DEBUG through the settings
 * screen and joins a world. Speech starts only after a delay, and with no model folder it reports
 * the missing path. Leaving the world stops it.
 */
package com.quasatec.zakill.client.launch;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import com.quasatec.zakill.client.hud.ZaKillHudState;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 3 (no model folder) and 12, through the launcher. */
class LoadingAndSpeechStartTest {
    @TempDir Path dir;

    @Test
    void loadingCreatesDefaultSettingsThenJoinStartsSpeechLateAndLeavingStopsIt() throws Exception {
        Game game = new Game(dir, null);
        assertTrue(game.printed().contains("Loading mod za_kill_vosk"));
        JsonObject settings = game.settings();
        assertEquals("HARD", settings.get("difficulty").getAsString());
        assertEquals("SIMPLE", settings.get("hudMode").getAsString());
        assertEquals("자", settings.get("triggerWords").getAsString());
        ZaKillHudState.finalText = "자";
        ZaKillHudState.finalTextUpdatedAtMs = System.currentTimeMillis();
        assertEquals("자", game.launcher.frame().get(0).text());

        game.launcher.input("modmenu");
        // Click 1 is the HUD mode button, which turns SIMPLE into DEBUG, so the Status rows become
        // visible. The first Esc returns to Mod Menu and the second closes it.
        game.launcher.input("click 1");
        game.launcher.input("esc");
        game.launcher.input("esc");
        long joined = System.currentTimeMillis();
        game.launcher.joinWorld();
        assertTrue(game.tickUntil(() -> game.launcher.frameText().contains("Status: model folder missing"), 5000));
        // The missing-folder status must not appear sooner than 2.5 s after joining, which shows
        // that speech starts late.
        assertTrue(System.currentTimeMillis() - joined >= 2500);
        assertTrue(game.launcher.frameText().contains("Error: Model not found: "));
        // The path is the game folder's mods/ plus the default model folder name.
        assertEquals("Model not found: " + dir.resolve("mods/vosk-model-ko"), ZaKillHudState.lastError);

        game.launcher.input("leave");
        game.launcher.tick();
        assertTrue(game.launcher.frameText().contains("Status: stopped"), game.launcher.frameText());
    }
}
