/*
 * Tests ZaKillConfig's JSON round trip, the repair of bad values on load, the splitting of trigger
 * words and the calibration outcomes. Before each test, FabricLoader's game folder property is
 * pointed at a fresh temp folder, so the settings file is config/za-killer-vosk.json inside it and
 * no test sees another's file.
 */
package com.quasatec.zakill.client.config;

import static org.junit.jupiter.api.Assertions.*;

import com.quasatec.zakill.client.hud.HudMode;
import com.quasatec.zakill.client.trigger.TriggerDifficulty;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZaKillConfigTest {
    @TempDir Path gameDir;

    @BeforeEach
    void useTempGameDir() {
        // Must run before any load or save, because configPath() resolves the file from this
        // folder.
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, gameDir.toString());
    }

    @Test
    void savedChangeIsReadBackByTheNextLoad() {
        ZaKillConfig config = ZaKillConfig.loadOrCreate();
        // loadOrCreate writes the file even when none existed, so it is there after the first
        // load.
        assertTrue(Files.isRegularFile(gameDir.resolve("config/za-killer-vosk.json")));
        config.hudMode = HudMode.DEBUG;
        config.triggerWords = "자, 사자";
        config.maxVisionBlocks = 128;
        config.save();

        // A second load parses what save() wrote; 128 lies inside the 16..512 range, so
        // normalizeValues leaves it as it is.
        ZaKillConfig read = ZaKillConfig.loadOrCreate();
        assertEquals(HudMode.DEBUG, read.hudMode);
        assertEquals("자, 사자", read.triggerWords);
        assertEquals(128, read.maxVisionBlocks);
    }

    @Test
    void outOfRangeMissingAndUnreadableValuesAreNormalized() throws Exception {
        Path file = gameDir.resolve("config/za-killer-vosk.json");
        Files.createDirectories(file.getParent());
        // Gson reads the unknown enum name "NOPE" as null, so difficulty falls back to HARD, and
        // the absent hudMode keeps its field default. Traced: min 16 stays 16; max becomes
        // max(max(16, 17), min(512, 2)) = 17; silence 0.5 is clamped to 0.12; loud becomes
        // max(0.01, 0.13) = 0.13; speeds 3 and 0 become 1.0 and 0.01; the ratio 1.5 becomes 0.95.
        Files.writeString(file, "{\"difficulty\":\"NOPE\",\"triggerWords\":null,\"minVisionBlocks\":16,\"maxVisionBlocks\":2,"
                + "\"silenceThreshold\":0.5,\"loudThreshold\":0.01,\"visionExpandSpeed\":3,\"visionShrinkSpeed\":0,"
                + "\"soundVisionFogStartRatio\":1.5}");
        ZaKillConfig config = ZaKillConfig.loadOrCreate();
        assertEquals(TriggerDifficulty.HARD, config.difficulty);
        assertEquals(HudMode.SIMPLE, config.hudMode);
        assertEquals("자", config.triggerWords);
        assertEquals(16, config.minVisionBlocks);
        assertEquals(17, config.maxVisionBlocks);
        assertEquals(0.12, config.silenceThreshold, 1e-9);
        assertTrue(config.loudThreshold > config.silenceThreshold && config.loudThreshold <= 0.9);
        assertEquals(1.0, config.visionExpandSpeed, 1e-9);
        assertEquals(0.01, config.visionShrinkSpeed, 1e-9);
        assertEquals(0.95, config.soundVisionFogStartRatio, 1e-9);
        assertEquals(3000L, config.centerResultDurationMs);
        // The repaired value is written back, in the pretty-printed form with a space after the
        // colon.
        assertTrue(Files.readString(file).contains("\"maxVisionBlocks\": 17"));

        // Unparseable JSON throws inside loadOrCreate, which is caught, so the defaults come back
        // with max 64.
        Files.writeString(file, "{not json");
        assertEquals(64, ZaKillConfig.loadOrCreate().maxVisionBlocks);
    }

    @Test
    void triggerWordListSplitsTrimsAndDropsBlanks() {
        ZaKillConfig config = new ZaKillConfig();
        // Splitting on commas gives " 자 ", "", " 사자" and "  "; trimming then dropping the empty
        // ones leaves two words.
        config.triggerWords = " 자 ,, 사자,  ";
        assertEquals(List.of("자", "사자"), config.triggerWordList());
    }

    @Test
    void calibrationOutcomes() {
        ZaKillConfig config = new ZaKillConfig();
        // Zero and NaN are rejected before any field changes, so both thresholds keep their
        // defaults.
        assertTrue(config.calibrateSilenceFromCurrentRms(0.0).contains("감지되지"));
        assertTrue(config.calibrateLoudFromCurrentRms(Double.NaN).contains("감지되지"));
        assertEquals(0.02, config.silenceThreshold, 1e-9);
        assertEquals(0.22, config.loudThreshold, 1e-9);

        String silence = config.calibrateSilenceFromCurrentRms(0.05);
        // Silence 0.05 plus the 0.01 gap is 0.06, which is still below loud 0.22, so loud is
        // unchanged and no adjustment note is added.
        assertTrue(silence.contains("무음 기준") && !silence.contains("자동 조정"), silence);
        assertEquals(0.05, config.silenceThreshold, 1e-9);

        // 0.04 is not above silence 0.05, so the level is refused and loud stays at 0.22.
        assertTrue(config.calibrateLoudFromCurrentRms(0.04).contains("너무 작"));
        assertEquals(0.22, config.loudThreshold, 1e-9);
        // 0.06 is accepted because it equals silence plus the gap, so normalizeValues keeps it.
        assertTrue(config.calibrateLoudFromCurrentRms(0.06).contains("큰소리 기준"));
        assertEquals(0.06, config.loudThreshold, 1e-9);

        // 0.5 is clamped to 0.12, which pushes loud from 0.06 up to 0.13; loud changed, so the
        // message carries the adjustment note.
        assertTrue(config.calibrateSilenceFromCurrentRms(0.5).contains("자동 조정"));
        assertEquals(0.12, config.silenceThreshold, 1e-9);
        assertEquals(0.13, config.loudThreshold, 1e-9);
    }
}
