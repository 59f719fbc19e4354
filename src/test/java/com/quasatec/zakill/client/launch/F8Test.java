/*
 * Checks that F8 opens the settings screen only on the press edge. It sends real key events to the
 * launcher's window with xdotool: a held F8 must not reopen the screen after Esc closes it, while
 * a release followed by a new press must reopen it. The test is skipped when no display is set.
 */
package com.quasatec.zakill.client.launch;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.quasatec.zakill.client.gui.ZaKillConfigScreen;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: a real F8 press, made by xdotool on the launcher's GLFW window (needs a display, as under Xvfb). */
class F8Test {
    @TempDir Path dir;

    private static void xdotool(String... args) throws Exception {
        // Every call starts with the same five words, which find the window titled Minecraft and
        // focus it; the key action comes after them, and a non-zero exit code fails the test.
        String[] command = new String[args.length + 5];
        System.arraycopy(new String[] {"xdotool", "search", "--name", "Minecraft", "windowfocus"}, 0, command, 0, 5);
        System.arraycopy(args, 0, command, 5, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    void f8OpensTheSettingsScreenOnlyOnThePressEdgeWithNoScreenOpen() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        Game game = new Game(dir, null);
        assertTrue(game.launcher.openWindow());
        game.launcher.joinWorld();
        Minecraft mc = Minecraft.getInstance();
        // The condition is never true, so this simply ticks for 300 ms to let the world settle
        // with no screen open.
        game.tickUntil(() -> false, 300);
        assertNull(mc.screen);

        xdotool("keydown", "F8");
        assertTrue(game.tickUntil(() -> mc.screen instanceof ZaKillConfigScreen, 3000));
        game.launcher.input("esc");
        // F8 is still held down here, so any screen opening within 500 ms would mean the key fired
        // again while held.
        assertFalse(game.tickUntil(() -> mc.screen != null, 500), "held F8 opened another screen");

        xdotool("keyup", "F8");
        // The pause lets the game see the release before the next press.
        game.tickUntil(() -> false, 300);
        xdotool("keydown", "F8");
        assertTrue(game.tickUntil(() -> mc.screen instanceof ZaKillConfigScreen, 3000));
        xdotool("keyup", "F8");
    }
}
