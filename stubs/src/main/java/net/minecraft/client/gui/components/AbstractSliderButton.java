// Stand-in for Minecraft's AbstractSliderButton: value is the position from 0 to 1.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** The player drags the slider to a position: a changed value is applied, then the label is updated. */
    public void setValueFromMouse(double position) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, position));
        if (old != value) applyValue();
        updateMessage();
    }
}
