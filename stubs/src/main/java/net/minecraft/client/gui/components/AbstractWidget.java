// Stand-in for Minecraft's AbstractWidget: a control with bounds and a label.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's widget, this stub keeps no visible or active state.
 */
public abstract class AbstractWidget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }
}
