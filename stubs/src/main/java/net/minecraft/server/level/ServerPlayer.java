// Stand-in for Minecraft's ServerPlayer: hurtServer lowers health; at 0 the player dies and the
// killing DamageSource is kept for the death message.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private volatile DamageSource killedBy;

    public ServerPlayer(UUID uuid, ServerLevel level) {
        super(uuid, level);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) return false;
        setHealth(health - amount);
        if (!isAlive()) killedBy = source;
        return true;
    }

    public DamageSource getKilledBy() {
        return killedBy;
    }

    /** Back to full health; the launcher's respawn. */
    public void respawn() {
        killedBy = null;
        setHealth(MAX_HEALTH);
    }
}
