// Stand-in for Minecraft's DamageSource: damage of one type.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;

public class DamageSource {
    private final Holder<DamageType> type;

    /**
     * Holds no causing or direct entity, unlike Minecraft's.
     */
    public DamageSource(Holder<DamageType> type) {
        this.type = type;
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public String getMsgId() {
        return type.value().msgId();
    }
}
