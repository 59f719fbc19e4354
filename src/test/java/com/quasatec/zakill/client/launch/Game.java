package com.quasatec.zakill.client.launch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.launch.Launcher;

/** The launcher on a game folder of a test's own, with what it prints kept. */
final class Game {
    final Path dir;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final Launcher launcher = new Launcher(new PrintStream(printed, true, StandardCharsets.UTF_8));

    /** settingsJson, when given, is the settings file that the mod finds at its start. */
    Game(Path dir, String settingsJson) throws Exception {
        this.dir = dir;
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, dir.toString());
        if (settingsJson != null) {
            Files.createDirectories(settingsFile().getParent());
            Files.writeString(settingsFile(), settingsJson);
        }
        launcher.load();
    }

    Path settingsFile() {
        return dir.resolve("config/za-killer-vosk.json");
    }

    JsonObject settings() throws Exception {
        return JsonParser.parseString(Files.readString(settingsFile())).getAsJsonObject();
    }

    String printed() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Ticks at 20 a second until the condition holds; false when timeoutMs passes first. */
    boolean tickUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            launcher.tick();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
