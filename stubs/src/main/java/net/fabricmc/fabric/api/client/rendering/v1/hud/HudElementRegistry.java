// Stand-in for Fabric API's HudElementRegistry: elements added last are drawn after the others.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static synchronized void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("Duplicate HUD element " + id);
    }

    /** The game's part: draws every element in its order. */
    public static synchronized void extractAll(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        for (HudElement element : ELEMENTS.values()) element.extractRenderState(graphics, tickCounter);
    }
}
