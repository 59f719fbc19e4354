// Stand-in for Minecraft's LocalPlayer: the client's player, whose health the server sends.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid, ClientLevel level) {
        super(uuid, level);
    }
}
