/*
 * Checks what the HUD draws in each mode by reading the list of drawn texts from the launcher's
 * frame. The HUD state is set directly through ZaKillHudState's static fields, and the mode is
 * switched on the live client config between frames: OFF, then SIMPLE, then DEBUG.
 */
package com.quasatec.zakill.client.launch;

import static org.junit.jupiter.api.Assertions.*;

import com.quasatec.zakill.client.ZaKillClient;
import com.quasatec.zakill.client.hud.HudMode;
import com.quasatec.zakill.client.hud.ZaKillHudState;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: the HUD in each mode, drawn by the launcher's frame. */
class HudTest {
    @TempDir Path dir;

    @Test
    void offDrawsNothingSimpleShowsTheLastFinalForItsDurationDebugShowsRows() throws Exception {
        Game game = new Game(dir, "{\"hudMode\":\"OFF\",\"centerResultDurationMs\":3000}");
        game.launcher.joinWorld();
        ZaKillHudState.finalText = "사자 왔다";
        ZaKillHudState.decisionText = "KILL / hard_contains_자";
        ZaKillHudState.finalTextUpdatedAtMs = System.currentTimeMillis();
        // OFF draws nothing, even with a final text that is fresh.
        assertEquals(List.of(), game.launcher.frame());

        ZaKillClient.getConfig().hudMode = HudMode.SIMPLE;
        // SIMPLE draws only the last final text, in opaque white, at this point of the 427x240
        // scaled window.
        assertEquals(List.of(new DrawnText("사자 왔다", 198, 164, 0xFFFFFFFF)), game.launcher.frame());
        ZaKillHudState.lastDecisionKilled = true;
        DrawnText killed = game.launcher.frame().get(0);
        // Once the last decision killed, a skull (U+2620) is appended and the colour turns red.
        assertEquals("사자 왔다 \u2620", killed.text());
        assertEquals(0xFFFF5555, killed.color());
        // 3001 ms is just past the 3000 ms duration, so the text is gone.
        ZaKillHudState.finalTextUpdatedAtMs = System.currentTimeMillis() - 3001;
        assertEquals(List.of(), game.launcher.frame());

        ZaKillClient.getConfig().hudMode = HudMode.DEBUG;
        game.launcher.tick();
        String debug = game.launcher.frameText();
        // With no model folder and the world just joined, the debug rows show the default
        // difficulty, mic and model both down, and speech not yet started.
        for (String row : List.of("Za-Killer Vosk Fabric [DEBUG]", "Difficulty: HARD", "Mode: singleplayer",
                "Mic: OFF / Model: NOT READY", "Status: waiting before STT start", "Level: RMS 0.000",
                "FINAL: 사자 왔다", "Decision: KILL / hard_contains_자")) {
            assertTrue(debug.contains(row), row + " in\n" + debug);
        }
    }
}
