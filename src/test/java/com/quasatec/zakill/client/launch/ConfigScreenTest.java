/*
 * Drives the mod's settings screen the way a player would, through the launcher's text commands:
 * "modmenu" opens it, "click n" and "drag n fraction" work the numbered controls, "type" enters
 * text and "esc" leaves. After each action the test reads the settings file to check that the
 * change was saved. One game instance, joined to a world once, is shared by every test, and each
 * test reopens the screen beforehand.
 */
package com.quasatec.zakill.client.launch;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.quasatec.zakill.client.gui.ZaKillConfigScreen;
import com.quasatec.zakill.client.hud.ZaKillHudState;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8, 9 and 10: the settings screen, opened from Mod Menu, driven as the player does through the launcher. */
class ConfigScreenTest {
    @TempDir static Path dir;
    static Game game;
    final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void start() throws Exception {
        game = new Game(dir, null);
        game.launcher.joinWorld();
    }

    @BeforeEach
    void openFromModMenu() {
        game.launcher.input("modmenu");
        // Each test begins on the mod's own screen, opened through Mod Menu.
        assertInstanceOf(ZaKillConfigScreen.class, mc.screen);
    }

    @Test
    void eachControlChangesAndSavesItsSettingAndDoneOrEscReturnToModMenu() throws Exception {
        // The asserts below show which index is which control. Dragging 5 to 0 still gives 17,
        // because normalizeValues raises max to min + 1 once min is 16. Dragging 6 to 0.5 gives
        // 0.06, half of the 0..0.12 silence range.
        for (String line : new String[] {"click 0", "click 1", "type ,사자", "click 3", "drag 4 1", "drag 5 0",
                "drag 6 0.5", "drag 7 1", "drag 10 0", "drag 11 1", "drag 12 0", "click 13", "click 14"}) {
            game.launcher.input(line);
        }
        JsonObject s = game.settings();
        assertEquals("EASY", s.get("difficulty").getAsString());
        assertEquals("DEBUG", s.get("hudMode").getAsString());
        assertEquals("자,사자", s.get("triggerWords").getAsString());
        assertTrue(s.get("soundVisionEnabled").getAsBoolean());
        assertEquals(16, s.get("minVisionBlocks").getAsInt());
        assertEquals(17, s.get("maxVisionBlocks").getAsInt());
        assertEquals(0.06, s.get("silenceThreshold").getAsDouble(), 1e-9);
        assertEquals(0.9, s.get("loudThreshold").getAsDouble(), 1e-9);
        assertEquals(0.01, s.get("visionExpandSpeed").getAsDouble(), 1e-9);
        assertEquals(1.0, s.get("visionShrinkSpeed").getAsDouble(), 1e-9);
        assertEquals(0.05, s.get("soundVisionFogStartRatio").getAsDouble(), 1e-9);
        assertTrue(s.get("logFinalToFile").getAsBoolean());
        assertFalse(s.get("singleplayerOnly").getAsBoolean());
        // The frame text labels each control with its index, kind and current value.
        assertTrue(game.launcher.frameText().contains("[4] slider 최소 시야: 16블록"));

        // Text typed just before Done is still saved when the screen closes.
        game.launcher.input("type ,호랑이");
        game.launcher.input("click 15");
        assertInstanceOf(ModsScreen.class, mc.screen);
        assertEquals("자,사자,호랑이", game.settings().get("triggerWords").getAsString());

        game.launcher.input("modmenu");
        game.launcher.input("type ,곰");
        // Esc saves the pending text too, just as Done does, and returns to Mod Menu.
        game.launcher.input("esc");
        assertInstanceOf(ModsScreen.class, mc.screen);
        assertEquals("자,사자,호랑이,곰", game.settings().get("triggerWords").getAsString());
    }

    @Test
    void calibrationButtonsSetTheThresholdsAndShowTheResult() throws Exception {
        // The silence button reads the averaged level, audioRmsAverage, and saves it at once.
        ZaKillHudState.audioRmsAverage = 0.05;
        game.launcher.input("click 8");
        assertEquals(0.05, game.settings().get("silenceThreshold").getAsDouble(), 1e-9);
        String text = game.launcher.frameText();
        assertTrue(text.contains("무음 기준 저장: 0.050") && text.contains("[8] 저장됨: 무음 기준")
                && text.contains("[6] slider 무음 기준: 0.050"), text);

        // The loud button reads the instantaneous level, audioRms, over several ticks, so the
        // result shows up only after ticking; 0.3 is above silence 0.05, so it is accepted.
        ZaKillHudState.audioRms = 0.3;
        game.launcher.input("click 9");
        assertTrue(game.launcher.frameText().contains("측정 중... 크게 말하세요!"));
        assertTrue(game.tickUntil(() -> game.launcher.frameText().contains("[9] 저장됨: 큰소리 기준"), 3000));
        assertEquals(0.3, game.settings().get("loudThreshold").getAsDouble(), 1e-9);
        assertTrue(game.launcher.frameText().contains("[7] slider 큰 소리 기준: 0.300"));
    }
}
