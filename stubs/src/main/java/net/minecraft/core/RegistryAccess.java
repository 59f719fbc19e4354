// Stand-in for Minecraft's RegistryAccess: a world's registries. Only the damage types are here, read
// as data packs give them: data/<namespace>/damage_type/<path>.json on the classpath.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public class RegistryAccess {
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        if (!Registries.DAMAGE_TYPE.equals(key)) throw new IllegalStateException("Missing registry: " + key.identifier());
        Registry<DamageType> damageTypes = id -> new Holder.Reference<>(id, DamageType.load(id.identifier()));
        return (Registry<T>) damageTypes;
    }
}
