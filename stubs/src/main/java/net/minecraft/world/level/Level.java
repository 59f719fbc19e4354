// Stand-in for Minecraft's Level: a world and its registries.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public abstract class Level {
    private final RegistryAccess registryAccess = new RegistryAccess();

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
