// Stand-in of another mod (com.legacy.rediscovered.capability.entity.RainCapability), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.capability.entity;

import java.util.UUID;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

public class RainCapability {
    private static final Map<UUID, RainCapability> RAIN = new WeakHashMap<>();
    private long rainTime;

    /** Runs the action on the entity's rain data; every entity has it. */
    public static void ifPresent(Entity entity, Consumer<RainCapability> action) {
        action.accept(RAIN.computeIfAbsent(entity.m_20148_(), id -> new RainCapability()));
    }

    public long getRainTime() {
        return rainTime;
    }

    public void setRainTime(long rainTime) {
        this.rainTime = rainTime;
    }
}
