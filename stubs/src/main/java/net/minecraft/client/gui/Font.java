// Stand-in for Minecraft's Font: every character is 6 GUI pixels wide.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }
}
