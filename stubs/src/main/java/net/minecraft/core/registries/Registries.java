// Stand-in for Minecraft's Registries: the key of the damage type registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public final class Registries {
    private Registries() {}

    public static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "damage_type"));
}
