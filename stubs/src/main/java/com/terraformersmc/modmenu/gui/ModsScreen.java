// Stand-in for Mod Menu's list of mods: the screen that a mod's config screen opens over.
package com.terraformersmc.modmenu.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {
    private final Screen parent;

    public ModsScreen(Screen parent) {
        super(Component.literal("Mods"));
        this.parent = parent;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
