/*
 * Checks how SoundVisionFogController.applyTo rewrites a FogData when sound vision is on. The
 * radius comes from ZaKillHudState.currentVisionBlocks, clamped to the config's min and max, and
 * the start distances are the radius times the start ratio. The test edits the shared client
 * config directly, so setUp resets the vision fields before each test.
 */
package com.quasatec.zakill.client.vision;

import static org.junit.jupiter.api.Assertions.*;

import com.quasatec.zakill.client.ZaKillClient;
import com.quasatec.zakill.client.config.ZaKillConfig;
import com.quasatec.zakill.client.hud.ZaKillHudState;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.fog.FogData;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundVisionFogControllerTest {
    @TempDir Path gameDir;
    ZaKillConfig config;
    FogData fog;

    @BeforeEach
    void setUp() {
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, gameDir.toString());
        config = ZaKillClient.getConfig();
        config.minVisionBlocks = 4;
        config.maxVisionBlocks = 20;
        config.soundVisionFogStartRatio = 0.5;
        fog = new FogData();
        // A known starting fog, so any change applyTo makes can be seen.
        fog.environmentalEnd = 96F;
        fog.color = new Vector4f(0.7F, 0.8F, 1F, 1F);
    }

    @Test
    void offOrWithoutRadiusLeavesFogAlone() {
        config.soundVisionEnabled = false;
        ZaKillHudState.currentVisionBlocks = 10;
        SoundVisionFogController.applyTo(fog);
        config.soundVisionEnabled = true;
        ZaKillHudState.currentVisionBlocks = 0;
        SoundVisionFogController.applyTo(fog);
        // Neither the disabled case nor the case with a zero radius touched the fog.
        assertEquals(96F, fog.environmentalEnd);
        assertEquals(new Vector4f(0.7F, 0.8F, 1F, 1F), fog.color);
    }

    @Test
    void onFollowsTheClampedRadiusAndTurnsBlack() {
        config.soundVisionEnabled = true;
        ZaKillHudState.currentVisionBlocks = 10;
        SoundVisionFogController.applyTo(fog);
        // Radius 10 lies inside 4..20; start is 10 x 0.5 = 5, every end distance is 10 and the
        // colour is opaque black.
        assertEquals(5F, fog.environmentalStart);
        assertEquals(5F, fog.renderDistanceStart);
        assertEquals(10F, fog.environmentalEnd);
        assertEquals(10F, fog.renderDistanceEnd);
        assertEquals(10F, fog.skyEnd);
        assertEquals(10F, fog.cloudEnd);
        assertEquals(new Vector4f(0F, 0F, 0F, 1F), fog.color);

        ZaKillHudState.currentVisionBlocks = 500;
        config.soundVisionFogStartRatio = 2.0;
        fog.color = null;
        SoundVisionFogController.applyTo(fog);
        // 500 is clamped to max 20, and the start comes out at 19, one block short of the end,
        // instead of 20 x 2.0 = 40.
        assertEquals(20F, fog.environmentalEnd);
        assertEquals(19F, fog.environmentalStart);
        // A null colour is replaced with a new opaque black vector.
        assertEquals(new Vector4f(0F, 0F, 0F, 1F), fog.color);
    }
}
