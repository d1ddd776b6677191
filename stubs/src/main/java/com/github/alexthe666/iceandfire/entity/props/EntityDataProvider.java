// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.props.EntityDataProvider), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity.props;

import java.util.UUID;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;

import net.minecraft.world.entity.LivingEntity;

public class EntityDataProvider {
    private static final Map<UUID, EntityData> DATA = new WeakHashMap<>();

    /** The entity's Ice and Fire data; every living entity has it. */
    public static Optional<EntityData> getCapability(Entity entity) {
        if (!(entity instanceof LivingEntity)) return Optional.empty();
        return Optional.of(DATA.computeIfAbsent(entity.m_20148_(), id -> new EntityData()));
    }

    public static class EntityData {
        public final FrozenData frozenData = new FrozenData();
    }

    public static class FrozenData {
        public int frozenTicks;
        public boolean isFrozen;

        public void setFrozen(LivingEntity target, int duration) {
            this.frozenTicks = duration;
            this.isFrozen = duration > 0;
        }
    }
}
