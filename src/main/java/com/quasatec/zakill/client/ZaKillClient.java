/*
 * Runs the client side: it loads the config once, clamps the HUD vision range to it, and registers
 * a per-tick handler, the HUD and connection listeners. Joining a world schedules a speech
 * recognizer start 2.5 seconds ahead. The tick handler starts the recognizer once that time has
 * passed and a player and level exist. It also opens the settings screen on an F8 press.
 * Disconnecting cancels any pending start, closes the recognizer and resets the shared HUD state.
 * All state is static, so one recognizer and one pending start time exist per client.
 */
package com.quasatec.zakill.client;

import com.quasatec.zakill.ZaKillMod;
import com.quasatec.zakill.client.config.ZaKillConfig;
import com.quasatec.zakill.client.gui.ZaKillConfigScreen;
import com.quasatec.zakill.client.hud.ZaKillHud;
import com.quasatec.zakill.client.hud.ZaKillHudState;
import com.quasatec.zakill.client.stt.VoskSpeechRecognizer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

public final class ZaKillClient implements ClientModInitializer {
    /**
     * Delay between scheduling and starting the recognizer, in milliseconds.
     */
    private static final long STT_START_DELAY_MS = 2500L;

    private static VoskSpeechRecognizer recognizer;
    private static ZaKillConfig config;
    /**
     * F8 state seen on the previous tick, used to detect the moment of a press.
     */
    private static boolean f8WasDown = false;
    /**
     * Wall-clock start time in milliseconds, or -1 when no start is pending.
     */
    private static long scheduledSttStartAtMs = -1L;

    @Override
    public void onInitializeClient() {
        // JNA reads this property for string conversion in native calls, so it is set before any
        // recognizer can be created.
        System.setProperty("jna.encoding", "UTF-8");

        config = ZaKillConfig.loadOrCreate();
        applyConfigToHud();

        registerClientTickHandler();
        ZaKillHud.register();

        ZaKillMod.LOGGER.info(
                "Za-Killer Vosk Fabric client initialized. Difficulty={} HudMode={} SoundVision={}",
                config.difficulty,
                config.hudMode,
                config.soundVisionEnabled
        );

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Records whether the world runs on a local integrated server.
            ZaKillHudState.singleplayer = Minecraft.getInstance().isLocalServer();
            scheduleSttStart("world joined");
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Clears the pending start so a start scheduled before the disconnect cannot fire
            // later.
            scheduledSttStartAtMs = -1L;
            stopRecognizer("world disconnected");
            ZaKillHudState.singleplayer = false;
            ZaKillHudState.decisionText = "";
            ZaKillHudState.status = "stopped";
        });
    }

    private static void registerClientTickHandler() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            handleF8SettingsKey(client);
            handleDelayedSttStart(client);
        });
    }

    private static void handleF8SettingsKey(Minecraft client) {
        if (client == null) {
            return;
        }

        // A zero handle means there is no GLFW context on this thread, and key state cannot be
        // read.
        long handle = GLFW.glfwGetCurrentContext();

        if (handle == 0L) {
            return;
        }

        boolean f8Down = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_F8) == GLFW.GLFW_PRESS;

        // Acts only on the up-to-down transition while no screen is open, so holding F8 opens the
        // screen once and does not replace another open screen.
        if (f8Down && !f8WasDown && client.screen == null) {
            client.setScreen(new ZaKillConfigScreen(null));
        }

        f8WasDown = f8Down;
    }

    private static void handleDelayedSttStart(Minecraft client) {
        if (client == null) {
            return;
        }

        if (client.player == null || client.level == null) {
            return;
        }

        // Covers a world being present with nothing pending, for example after a failed start
        // reset the time to -1. A failure therefore leads to a retry about 2.5 seconds later.
        if (recognizer == null && scheduledSttStartAtMs < 0L) {
            scheduleSttStart("world detected");
        }

        // Compares against the stored time, so a start scheduled at 1,000,000 ms fires on the
        // first tick at or after 1,002,500 ms.
        if (recognizer == null && scheduledSttStartAtMs > 0L && System.currentTimeMillis() >= scheduledSttStartAtMs) {
            startRecognizer();
        }
    }

    private static void scheduleSttStart(String reason) {
        if (recognizer != null) {
            return;
        }

        // Rescheduling while a start is already pending pushes the start time later instead of
        // keeping the earlier one.
        scheduledSttStartAtMs = System.currentTimeMillis() + STT_START_DELAY_MS;
        ZaKillHudState.status = "waiting before STT start";
        ZaKillHudState.lastError = "";

        ZaKillMod.LOGGER.info("Za-Killer STT start scheduled in {}ms ({})", STT_START_DELAY_MS, reason);
    }

    private static void startRecognizer() {
        if (recognizer != null) {
            return;
        }

        // Cleared before the attempt, so a failed start leaves no pending time and the tick
        // handler schedules a new one.
        scheduledSttStartAtMs = -1L;

        try {
            ZaKillHudState.status = "starting STT";
            recognizer = new VoskSpeechRecognizer(getConfig());
            recognizer.start();
            ZaKillMod.LOGGER.info("Za-Killer STT thread requested after world load delay");
        } catch (Throwable t) {
            recognizer = null;
            ZaKillHudState.status = "STT start failed";
            ZaKillHudState.lastError = t.getClass().getSimpleName() + ": " + t.getMessage();
            ZaKillMod.LOGGER.error("Failed to start Za-Killer STT", t);
        }
    }

    private static void stopRecognizer(String reason) {
        // The field is cleared before close, so it stays null even if close throws.
        VoskSpeechRecognizer old = recognizer;
        recognizer = null;

        if (old != null) {
            try {
                old.close();
                ZaKillMod.LOGGER.info("Za-Killer STT stopped ({})", reason);
            } catch (Throwable t) {
                ZaKillHudState.lastError = "STT stop error: " + t.getMessage();
                ZaKillMod.LOGGER.warn("Failed to stop Za-Killer STT cleanly", t);
            }
        }

        // These HUD flags are reset even when there was no recognizer or close failed.
        ZaKillHudState.modelReady = false;
        ZaKillHudState.microphoneRunning = false;
        ZaKillHudState.status = "stopped";
    }

    public static ZaKillConfig getConfig() {
        // Loads on demand in case this is called before client initialization has run.
        if (config == null) {
            config = ZaKillConfig.loadOrCreate();
        }

        return config;
    }

    public static void saveAndApplyConfig() {
        getConfig().save();
        applyConfigToHud();
    }

    public static void applyConfigToHud() {
        ZaKillConfig cfg = getConfig();

        ZaKillHudState.difficulty = cfg.difficulty.name();

        // Lower bound is at least 1 block, and the upper bound is at least one block above it.
        // With min 0 and max 0.5, the range becomes 1 to 2, so a current value of 5 becomes 2.
        double min = Math.max(1.0, cfg.minVisionBlocks);
        double max = Math.max(min + 1.0, cfg.maxVisionBlocks);

        ZaKillHudState.currentVisionBlocks = Math.max(min, Math.min(max, ZaKillHudState.currentVisionBlocks));
        ZaKillHudState.targetVisionBlocks = Math.max(min, Math.min(max, ZaKillHudState.targetVisionBlocks));
    }
}
