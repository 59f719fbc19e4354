// Stand-in for Minecraft's PlayerList: the server's players, found by UUID.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public void add(ServerPlayer player) {
        players.add(player);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        // Linear scan of the list, unlike Minecraft, which keeps a UUID map.
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }
}
