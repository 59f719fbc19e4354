// Stand-in for Minecraft's Player: a UUID, a world and health; alive while health is above 0.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class Player {
    public static final float MAX_HEALTH = 20.0F;

    private final UUID uuid;
    private final Level level;
    protected volatile float health = MAX_HEALTH;

    protected Player(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public boolean isAlive() {
        return health > 0.0F;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Caps at a fixed 20; Minecraft caps at the entity's max-health attribute.
        this.health = Math.max(0.0F, Math.min(MAX_HEALTH, health));
    }
}
