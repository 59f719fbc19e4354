/*
 * Draws the mod's HUD overlay every frame through one registered element, choosing by the
 * configured HudMode between nothing, a short-lived centred result line, or a stacked debug panel.
 * Everything it shows is read from the static fields of ZaKillHudState, from config flags and from
 * the fog distances of SoundVisionFogController. Rendering only reads this shared state and never
 * changes it. Nothing is drawn until register() has added the element, and each frame returns
 * early while the client or its font is missing.
 */
package com.quasatec.zakill.client.hud;

import com.quasatec.zakill.ZaKillMod;
import com.quasatec.zakill.client.ZaKillClient;
import com.quasatec.zakill.client.vision.SoundVisionFogController;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class ZaKillHud {
    private ZaKillHud() {
    }

    /**
     * Appends the element after the existing HUD layers under the mod's own id, and the tick
     * counter argument is ignored.
     */
    public static void register() {
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath(ZaKillMod.MOD_ID, "hud"),
                (guiGraphics, tickCounter) -> render(guiGraphics)
        );
    }

    private static void render(GuiGraphicsExtractor guiGraphics) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.font == null) return;

        // A null mode from config is handled the same as OFF just below.
        HudMode mode = ZaKillClient.getConfig().hudMode;

        if (mode == null || mode == HudMode.OFF) {
            return;
        }

        if (mode == HudMode.SIMPLE) {
            renderSimple(guiGraphics, client);
            return;
        }

        renderDebug(guiGraphics, client);
    }

    private static void renderSimple(GuiGraphicsExtractor g, Minecraft client) {
        String text = ZaKillHudState.finalText == null ? "" : ZaKillHudState.finalText.trim();
        if (text.isBlank()) return;

        // Hides the result once it is older than centerResultDurationMs, so text updated 2500 ms
        // ago with a 2000 ms limit is not drawn.
        long age = System.currentTimeMillis() - ZaKillHudState.finalTextUpdatedAtMs;
        if (age > ZaKillClient.getConfig().centerResultDurationMs) return;

        // A kill decision appends a skull sign and turns the colour from white to red.
        String display = ZaKillHudState.lastDecisionKilled ? text + " \u2620" : text;
        int color = ZaKillHudState.lastDecisionKilled ? 0xFFFF5555 : 0xFFFFFFFF;

        // Centres the text by halving the leftover width, and y sits 76 scaled pixels above the
        // bottom but never above 12. On a 60-pixel-tall screen, for example, y is 12 rather than
        // -16.
        int x = (client.getWindow().getGuiScaledWidth() - client.font.width(display)) / 2;
        int y = Math.max(12, client.getWindow().getGuiScaledHeight() - 76);

        g.text(client.font, display, x, y, color, true);
    }

    private static void renderDebug(GuiGraphicsExtractor g, Minecraft client) {
        // Lines stack downward from (8, 8), and y grows by 10 only after a line is drawn, so
        // skipped optional lines leave no gaps.
        int x = 8;
        int y = 8;
        int line = 10;

        draw(g, client, "Za-Killer Vosk Fabric [DEBUG]", x, y, 0xFFFFFFFF);
        y += line;

        draw(g, client, "F8: Open Za-Killer settings", x, y, 0xFFAAAAAA);
        y += line;

        draw(g, client, "Difficulty: " + ZaKillHudState.difficulty, x, y, 0xFFFFFFFF);
        y += line;

        draw(
                g,
                client,
                "Mode: " + (ZaKillHudState.singleplayer ? "singleplayer" : "not singleplayer"),
                x,
                y,
                ZaKillHudState.singleplayer ? 0xFF55FF55 : 0xFFFFAA00
        );
        y += line;

        draw(
                g,
                client,
                "Mic: " + (ZaKillHudState.microphoneRunning ? "ON" : "OFF")
                        + " / Model: " + (ZaKillHudState.modelReady ? "READY" : "NOT READY"),
                x,
                y,
                ZaKillHudState.modelReady ? 0xFF55FF55 : 0xFFFFAA00
        );
        y += line;

        // These blank checks need status and audioFormat to be non-null, which the empty-string
        // defaults in ZaKillHudState provide unless code stores null.
        if (!ZaKillHudState.status.isBlank()) {
            draw(g, client, "Status: " + ZaKillHudState.status, x, y, 0xFFFFFFFF);
            y += line;
        }

        if (!ZaKillHudState.audioFormat.isBlank()) {
            draw(g, client, "Audio: " + ZaKillHudState.audioFormat, x, y, 0xFFAAAAAA);
            y += line;
        }

        // The vision and fog lines sit under the audio-level flag, so turning it off hides them
        // too, and fog appears only while sound vision is enabled.
        if (ZaKillClient.getConfig().showAudioLevel) {
            draw(
                    g,
                    client,
                    String.format(
                            Locale.ROOT,
                            "Level: RMS %.3f / Avg %.3f / Peak %.3f",
                            ZaKillHudState.audioRms,
                            ZaKillHudState.audioRmsAverage,
                            ZaKillHudState.audioPeak
                    ),
                    x,
                    y,
                    0xFFAAAAAA
            );
            y += line;
            draw(
                    g,
                    client,
                    String.format(Locale.ROOT, "Vision: %.1f / target %.1f blocks", ZaKillHudState.currentVisionBlocks, ZaKillHudState.targetVisionBlocks),
                    x,
                    y,
                    0xFFAAAAAA
            );
            y += line;

            if (ZaKillClient.getConfig().soundVisionEnabled) {
                draw(
                        g,
                        client,
                        String.format(Locale.ROOT, "Fog: start %.1f / end %.1f blocks", SoundVisionFogController.fogStartBlocks(), SoundVisionFogController.fogEndBlocks()),
                        x,
                        y,
                        0xFFAAAAAA
                );
                y += line;
            }
        }

        if (ZaKillClient.getConfig().showPartial && !ZaKillHudState.partialText.isBlank()) {
            draw(g, client, "PARTIAL: " + clip(ZaKillHudState.partialText), x, y, 0xFFAAAAAA);
            y += line;
        }

        if (ZaKillClient.getConfig().showFinal && !ZaKillHudState.finalText.isBlank()) {
            draw(g, client, "FINAL: " + clip(ZaKillHudState.finalText), x, y, 0xFFFFFFFF);
            y += line;
        }

        if (ZaKillClient.getConfig().showDecision && !ZaKillHudState.decisionText.isBlank()) {
            draw(
                    g,
                    client,
                    "Decision: " + clip(ZaKillHudState.decisionText),
                    x,
                    y,
                    ZaKillHudState.lastDecisionKilled ? 0xFFFF5555 : 0xFF55FF55
            );
            y += line;
        }

        // Shown only while the cooldown deadline still lies in the future.
        long cd = ZaKillHudState.cooldownRemainingMs();
        if (cd > 0) {
            draw(g, client, "Cooldown: " + cd + "ms", x, y, 0xFFFFAA00);
            y += line;
        }

        // The error is the last line, so y is not advanced after it.
        if (!ZaKillHudState.lastError.isBlank()) {
            draw(g, client, "Error: " + clip(ZaKillHudState.lastError), x, y, 0xFFFF5555);
        }
    }

    private static void draw(GuiGraphicsExtractor g, Minecraft client, String text, int x, int y, int color) {
        g.text(client.font, text, x, y, color, true);
    }

    /**
     * Keeps the first 64 characters and adds an ellipsis, so a 70-character string becomes 64
     * characters plus the ellipsis, and null becomes empty.
     */
    private static String clip(String s) {
        if (s == null) return "";
        return s.length() > 64 ? s.substring(0, 64) + "\u2026" : s;
    }
}
