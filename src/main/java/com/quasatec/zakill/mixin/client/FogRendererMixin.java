package com.quasatec.zakill.mixin.client;

import com.quasatec.zakill.client.vision.SoundVisionFogController;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Hands each frame's FogData, once the game has filled it, to SoundVisionFogController before it
 * reaches the fog buffer.
 */
@Mixin(FogRenderer.class)
public abstract class FogRendererMixin {
    @ModifyArg(
            method = "setupFog",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/fog/FogRenderer;updateBuffer(Lnet/minecraft/client/renderer/fog/FogData;)V")
    )
    private FogData za_kill_vosk$applySoundVision(FogData fog) {
        SoundVisionFogController.applyTo(fog);
        return fog;
    }
}
