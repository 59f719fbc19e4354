// Stand-in for Minecraft's GuiGraphicsExtractor: records each text drawn in a frame, in order. As in
// the game, a colour whose alpha is 0 draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public record DrawnText(String text, int x, int y, int color) {}

    public final List<DrawnText> drawn = new ArrayList<>();

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) != 0) drawn.add(new DrawnText(text, x, y, color));
    }
}
