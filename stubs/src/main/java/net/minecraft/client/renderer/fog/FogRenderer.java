// Stand-in for Minecraft's FogRenderer, only as the target of the mod's fog mixin: setupFog fills a
// frame's FogData and hands it to updateBuffer.
package net.minecraft.client.renderer.fog;

import org.joml.Vector4f;

public class FogRenderer {
    public Vector4f setupFog(float renderDistanceBlocks) {
        FogData fogData = new FogData();
        fogData.environmentalEnd = fogData.renderDistanceEnd = fogData.skyEnd = fogData.cloudEnd = renderDistanceBlocks;
        fogData.color = new Vector4f(0.7F, 0.8F, 1.0F, 1.0F);
        updateBuffer(fogData);
        return fogData.color;
    }

    private void updateBuffer(FogData fogData) {}
}
