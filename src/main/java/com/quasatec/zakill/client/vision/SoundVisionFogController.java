/*
 * Turns the HUD's current vision distance into close, black fog. When the feature is enabled and
 * the distance is positive, applyTo clamps the distance into the configured range, starts the fog
 * at a clamped fraction of that radius and ends it at the radius. It then writes those values into
 * the environmental, render-distance, sky and cloud fog fields and forces the fog colour to opaque
 * black.
 */
package com.quasatec.zakill.client.vision;

import com.quasatec.zakill.client.ZaKillClient;
import com.quasatec.zakill.client.config.ZaKillConfig;
import com.quasatec.zakill.client.hud.ZaKillHudState;

import net.minecraft.client.renderer.fog.FogData;

import org.joml.Vector4f;

public final class SoundVisionFogController {
    private SoundVisionFogController() {}

    public static boolean shouldApply() {
        ZaKillConfig cfg = ZaKillClient.getConfig();
        return cfg.soundVisionEnabled && ZaKillHudState.currentVisionBlocks > 0.0D;
    }

    public static float radiusBlocks() {
        ZaKillConfig cfg = ZaKillClient.getConfig();
        double min = Math.max(1.0D, cfg.minVisionBlocks);
        // The maximum is kept at least one block above the minimum, so min 4 with max 2 gives a
        // range of 4 to 5.
        double max = Math.max(min + 1.0D, cfg.maxVisionBlocks);
        double radius = ZaKillHudState.currentVisionBlocks <= 0.0D ? min : ZaKillHudState.currentVisionBlocks;
        return (float) Math.max(min, Math.min(max, radius));
    }

    public static float fogStartBlocks() {
        ZaKillConfig cfg = ZaKillClient.getConfig();
        float radius = radiusBlocks();
        // The ratio is clamped to 0.05–0.95, so the fog always begins inside the radius; for
        // example, radius 10 with ratio 0.5 starts the fog at 5.
        double ratio = Math.max(0.05D, Math.min(0.95D, cfg.soundVisionFogStartRatio));
        return Math.max(0.0F, (float) (radius * ratio));
    }

    public static float fogEndBlocks() {
        return Math.max(1.0F, radiusBlocks());
    }

    public static void applyTo(FogData fog) {
        if (fog == null || !shouldApply()) {
            return;
        }

        float start = fogStartBlocks();
        float end = fogEndBlocks();

        fog.environmentalStart = start;
        fog.environmentalEnd = end;
        fog.renderDistanceStart = start;
        fog.renderDistanceEnd = end;
        fog.skyEnd = end;
        fog.cloudEnd = end;

        if (fog.color == null) {
            fog.color = new Vector4f(0.0F, 0.0F, 0.0F, 1.0F);
        } else {
            fog.color.set(0.0F, 0.0F, 0.0F, 1.0F);
        }
    }
}
