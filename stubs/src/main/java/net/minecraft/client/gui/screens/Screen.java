// Stand-in for Minecraft's Screen: init builds the widgets at the given size; Esc calls onClose.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {}

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /**
     * Returns a copy, so changes do not reach the screen, whereas Minecraft's returns the screen's
     * own list.
     */
    public List<AbstractWidget> children() {
        return List.copyOf(widgets);
    }

    /** Widgets draw nothing here: the launcher lists them by their labels. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {}

    public Component getTitle() {
        return title;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
