// Stand-in for Minecraft's client: the player, world, open screen and font, and the singleplayer
// server. The launcher fills the fields as the game does when a world is joined.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    public volatile Screen screen;
    public final Font font = new Font();
    private final Window window = new Window();
    private volatile IntegratedServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens the screen at the window's GUI size; null closes the open one. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The launcher's part: the integrated server of the joined world, or null once it is left. */
    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public Window getWindow() {
        return window;
    }
}
