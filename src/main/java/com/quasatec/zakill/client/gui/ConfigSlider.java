/*
 * A settings slider that maps its 0–1 position onto a value range, snaps the value to a step and
 * shows the value in its label. On each change it passes the value to a setter and then runs an
 * optional callback.
 */
package com.quasatec.zakill.client.gui;

import java.util.Locale;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

public final class ConfigSlider extends AbstractSliderButton {
    @FunctionalInterface
    public interface ValueSetter {
        void set(double value);
    }

    @FunctionalInterface
    public interface Formatter {
        String format(double value);
    }

    private final String label;
    private final double min;
    private final double max;
    private final double step;
    private final ValueSetter setter;
    private final Formatter formatter;
    private final Runnable afterChange;

    public ConfigSlider(
            int x,
            int y,
            int width,
            int height,
            String label,
            double min,
            double max,
            double current,
            double step,
            ValueSetter setter,
            Formatter formatter,
            Runnable afterChange
    ) {
        super(x, y, width, height, Component.literal(label), normalize(min, max, current));

        this.label = label;
        this.min = min;
        this.max = max;
        // A step of zero or less turns off snapping.
        this.step = step <= 0.0 ? 0.0 : step;
        this.setter = setter;
        this.formatter = formatter == null ? value -> String.format(Locale.ROOT, "%.3f", value) : formatter;
        this.afterChange = afterChange == null ? () -> {} : afterChange;

        updateMessage();
    }

    /**
     * An empty or inverted range always puts the slider at its left end.
     */
    private static double normalize(double min, double max, double value) {
        if (max <= min) {
            return 0.0;
        }

        return clamp((value - min) / (max - min), 0.0, 1.0);
    }

    private double denormalize() {
        // With min 2, max 10 and position 0.3, this gives 4.4. A step of 0.5 rounds 8.8 to 9,
        // giving 4.5.
        double v = min + (max - min) * value;

        if (step > 0.0) {
            v = Math.round(v / step) * step;
        }

        // Clamped after snapping because rounding to a step that does not divide the range evenly
        // can land outside it.
        return clamp(v, min, max);
    }

    /**
     * Only moves the slider and its label; the setter and the callback are not called.
     */
    public void setCurrentValue(double current) {
        value = normalize(min, max, current);
        updateMessage();
    }

    @Override
    protected void updateMessage() {
        setMessage(Component.literal(label + ": " + formatter.format(denormalize())));
    }

    @Override
    protected void applyValue() {
        double v = denormalize();
        // The setter receives the snapped value, and the callback runs last, after the label has
        // been updated.
        setter.set(v);
        updateMessage();
        afterChange.run();
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
