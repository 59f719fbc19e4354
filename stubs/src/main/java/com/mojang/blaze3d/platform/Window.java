// Stand-in for Minecraft's Window: a fixed 854x480 frame at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }
}
