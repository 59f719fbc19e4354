/*
 * Holds the shared mod identifier, the logger and the registry key of a custom damage type under
 * the mod namespace; common-side initialization does nothing except log one message.
 */
package com.quasatec.zakill;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZaKillMod implements ModInitializer {
    public static final String MOD_ID = "za_kill_vosk";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static final Identifier ZA_DAMAGE_ID = Identifier.fromNamespaceAndPath(MOD_ID, "za");
    /**
     * The key only names an entry in the damage type registry.
     */
    public static final ResourceKey<DamageType> ZA_DAMAGE_TYPE = ResourceKey.create(Registries.DAMAGE_TYPE, ZA_DAMAGE_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Za-Killer Vosk Fabric common side");
    }
}
