// Stand-in for Minecraft's IntegratedServer: tasks handed to execute run on the server's tick.
package net.minecraft.client.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class IntegratedServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel();

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: runs the tasks handed in so far. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }
}
