// Stand-in for Minecraft's Registry, as far as a lookup by key goes.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

@FunctionalInterface
public interface Registry<T> {
    /** Throws when the registry holds no entry under the key. */
    Holder.Reference<T> getOrThrow(ResourceKey<T> key);
}
